/*
 * Supplies a DefaultRenderer wherever BaseFactory asks for a renderer.
 */
package app.factory

import base.BaseFactory
import render.Renderer
import renderers.DefaultRenderer

open class DefaultFactory : BaseFactory() {
  override fun createRenderer(): Renderer {
      return DefaultRenderer()
  }
}
