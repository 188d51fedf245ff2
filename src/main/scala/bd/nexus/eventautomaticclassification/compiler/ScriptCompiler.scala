/*
 * Compiles the Scala source in a CompileScript request into a temporary directory with the
 * in-process Scala compiler, loads the class files it produces and replies to the sender with the
 * first one assignable to the request's type tag. The work runs in a Future, and the actor blocks
 * on it for the request's timeout or without limit, wrapping either the class or the failure in a
 * Try. A listener, if given, gets CompilationStarted before the work and CompilationFinished only
 * after the reply is sent.
 */
package bd.nexus.eventautomaticclassification.compiler

import java.io.File.separatorChar
import java.net.URLClassLoader

import akka.actor.Actor
import bd.nexus.eventautomaticclassification.api.message.{CompileScript, CompileScriptResult}
import bd.nexus.evelauta.api.compilation.{CompilationFinished, CompilationStarted}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.reflect.io.Directory
import scala.tools.nsc.MainClass
import scala.util.Try

/**
  * Answers each CompileScript with a CompileScriptResult holding the first class in the script that extends T.
  */
class ScriptCompiler extends Actor {

  def receive: Receive = {
    case request: CompileScript[_] => compile(request)
  }

  private def compile[T](request: CompileScript[T]): Unit = {
    request.progressListener.foreach(_ ! CompilationStarted(request.compilationAttachment))
    val workDirectory = Directory.makeTemp("script")
    val script = (workDirectory / "Script.scala").toFile
    val compilation = Future {
      try {
        script.writeAll(request.scriptSource)
        // MainClass.process returns false on compile errors, so require turns them into an
        // IllegalArgumentException; -usejavacp lets the script see the classes on the
        // application's own classpath.
        require(new MainClass().process(Array("-usejavacp", "-d", workDirectory.path, script.path)), "the script does not compile")
        val loader = new URLClassLoader(Array(workDirectory.toURL), getClass.getClassLoader)
        // A file a/b/Job.class under the work directory becomes the name a.b.Job; with this
        // class's loader as parent, the loaded classes can be checked against T's runtime class.
        workDirectory.deepFiles.filter(_.hasExtension("class")).toList
          .map(file => loader.loadClass(workDirectory.relativize(file).path.stripSuffix(".class").replace(separatorChar, '.')))
          .find(request.tag.runtimeClass.isAssignableFrom)
          .getOrElse(throw new ClassNotFoundException(s"no class extends ${request.tag}")).asInstanceOf[Class[T]]
      } finally if (request.cleanWorkDirectoryAfterCompilation.getOrElse(true)) workDirectory.deleteRecursively()
    }
    // With no timeout the wait is unbounded; an expired wait becomes a TimeoutException inside the
    // Try.
    val timeout = request.compilationTimeoutInMilliseconds.fold(Duration.Inf: Duration)(_.millis)
    sender() ! new CompileScriptResult[T](Try(Await.result(compilation, timeout)), request)
    request.progressListener.foreach(_ ! CompilationFinished(request.compilationAttachment))
  }
}
