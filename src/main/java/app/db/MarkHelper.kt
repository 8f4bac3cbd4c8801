// The contact handler made from a card, under the name the generate screen uses (one thing).
package app.db

typealias MarkHelper = app.result.ContactResult
