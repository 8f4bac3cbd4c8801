// The result handler under the name the history and generate screens read it by.
package com.google.zxing.client.android.result

typealias ResultHandler2 = app.result.ResultHandler
