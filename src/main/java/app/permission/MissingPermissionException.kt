/*
 * An unchecked exception with two fixed messages. The no-argument form says the manifest registers
 * no permission at all, and the other form names the missing permission.
 */
package app.permission

/**
 * Thrown in debuggable builds when a requested permission is not declared in the manifest.
 * Without a name, the manifest declares no permission at all.
 */
class MissingPermissionException : RuntimeException {
    constructor() : super("No permissions are registered in the manifest file")

    constructor(permission: String) : super("The $permission permission is not registered in the manifest file")
}
