package app.route

import java.io.IOException

/** Unchecked wrapper around an [IOException]; [error] starts as the wrapped exception and can be reassigned. */
class WrappedIoException(
  @JvmField val firstError: IOException
) : RuntimeException(firstError) {
  /**
   * firstError keeps the exception this was built with, even after error is reassigned.
   */
  @JvmField var error = firstError
}
