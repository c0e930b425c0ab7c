package com.renlenor.mybuilder.data.remote

/**
 * Gson body of an asset section; the API returns it wrapped in a Container. Nothing in the app
 * reads their fields.
 */
class AssetSection {
    class Container
}
