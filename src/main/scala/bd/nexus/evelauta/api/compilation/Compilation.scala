package bd.nexus.evelauta.api.compilation

/**
 * Sent to a CompileScript's progressListener, with its attachment, as compilation starts and ends.
 */
case class CompilationStarted(compilationAttachment: Option[Any])

case class CompilationFinished(compilationAttachment: Option[Any])
