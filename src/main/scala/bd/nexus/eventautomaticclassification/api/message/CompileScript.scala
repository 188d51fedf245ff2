package bd.nexus.eventautomaticclassification.api.message

import akka.actor.ActorRef

import scala.reflect.ClassTag
import scala.util.Try

/**
  * Compile the Scala source script in some work directory, and it must exist some class defined in the source script
  * that extends from type T. If this condition is not meet, the result will be a failure.
  *
  * @param scriptSource                          Scala source script
  * @param compilationAttachment                 some complementary info for the compilation, this is not important
  *                                              for the compilation itself, this info will be included in
  *                                              CompilationStarted and CompilationFinished objects
  * @param cleanWorkDirectoryAfterCompilation    clean work directory after compilation
  * @param compilationTimeoutInMilliseconds      timeout for the compiler
  * @param progressListener                      an ActorRef for sending notices of compilation. Messages sent are:
  *                                              [[bd.nexus.evelauta.api.compilation.CompilationStarted]] when actor starts and
  *                                              [[bd.nexus.evelauta.api.compilation.CompilationFinished]] when finished compilation or
  *                                              in case of failure
  * @tparam T class or trait that some class in the script source extend, and that is asked to be returned
  */
class CompileScript[T](
                       val scriptSource: String,
                       val compilationAttachment: Option[Any] = None,
                       val cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
                       val compilationTimeoutInMilliseconds: Option[Int] = None,
                       val progressListener: Option[ActorRef] = None
                     )(implicit val tag: ClassTag[T]) extends Serializable

/**
 * Carries the request back so the receiver can match a result to its CompileScript, including its
 * attachment and listener. clazz is a Failure when compilation fails or no class in the script
 * extends T. Serializable holds only if the request's contents are: the attachment is typed Any,
 * so whatever is put there must itself be serializable.
 */
class CompileScriptResult[T](
                              val clazz: Try[Class[T]],
                              val request: CompileScript[T]
                            ) extends Serializable
