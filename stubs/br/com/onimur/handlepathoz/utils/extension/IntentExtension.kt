// A small stand-in for HandlePathOz (br.com.onimur.handlepathoz), which isn't served by any
// registry here, written from its callers.
package br.com.onimur.handlepathoz.utils.extension

import android.content.Intent
import android.net.Uri

/** The URIs a picker returned: every clipData item when present, else data. */
val Intent.listUri: List<Uri>
    get() = clipData?.let { clip -> (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri } }
        ?: listOfNotNull(data)
