/*
 * Three permission states: granted, denied and not found.
 */
package com.app.gotv.runtimepermission;

enum Permissions
{

    GRANTED,

    DENIED,

    NOT_FOUND
}
