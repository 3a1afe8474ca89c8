/*
 * Wraps Asset.toString as a function value of type (Asset) -> String.
 */
package app.auth

import xyz.dalreno.sdk.Asset

object AssetToStringFunction: (Asset) -> String {
  override fun invoke(asset: Asset) = asset.toString()
}
