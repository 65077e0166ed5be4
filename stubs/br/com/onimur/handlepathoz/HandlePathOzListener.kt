// A small stand-in for HandlePathOz (br.com.onimur.handlepathoz), which isn't served by any
// registry here, written from its callers.
package br.com.onimur.handlepathoz

import br.com.onimur.handlepathoz.model.PathOz

interface HandlePathOzListener {
    interface MultipleUri {
        /** Called on the main thread with every resolved path, or with the failure in tr. */
        fun onRequestHandlePathOz(listPathOz: List<PathOz>, tr: Throwable?)
    }
}
