/*
 * Holds the contest server's user endpoint URLs in one singleton, built from a shared root path.
 */
package com.tv1.MosabegheIran

object EndPoints{
    var verifying :String = "http://app.contest.example/users/Register"
        private set
    private var URL_ROOT :String="http://app.contest.example/users/"
    var URL_GET_ARTIST : String="http://app.contest.example/users/getartists"
        private set

    /**
     * Runs once on first access and rebuilds both public URLs from URL_ROOT; their private setters
     * keep callers read-only.
     */
    init {
        URL_ROOT = "http://app.contest.example/users/"
        verifying=URL_ROOT+"Register"
        URL_GET_ARTIST =URL_ROOT+"getartists"

    }
}
