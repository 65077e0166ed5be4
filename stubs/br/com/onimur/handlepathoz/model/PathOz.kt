// A small stand-in for HandlePathOz (br.com.onimur.handlepathoz), which isn't served by any
// registry here, written from its callers.
package br.com.onimur.handlepathoz.model

import android.net.Uri

data class PathOz(val uri: Uri, val path: String)
