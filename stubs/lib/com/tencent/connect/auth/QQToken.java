// Stand-in for Tencent's QQ sign-in library (com.tencent.connect), written for this project from the app's
// calls; not the maker's code.
package com.tencent.connect.auth;

/** The signed-in user's token; the user info stand-in asks no server with it. */
public class QQToken {
}
