/*
 * Drives a ScriptCompiler through a TestProbe and checks the order of replies: CompilationStarted,
 * then the result, then CompilationFinished. The attachment must come back in both progress
 * messages, and the result must carry the very request that was sent.
 */
package bd.nexus.eventautomaticclassification.compiler

import akka.actor.{ActorSystem, Props}
import akka.testkit.TestProbe
import bd.nexus.eventautomaticclassification.api.message.{CompileScript, CompileScriptResult}
import bd.nexus.evelauta.api.compilation.{CompilationFinished, CompilationStarted}
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._

class ScriptCompilerTest {
  implicit val system: ActorSystem = ActorSystem()
  val probe = TestProbe()

  /**
   * Asks for a Runnable with attachment "a" and the probe as listener, and returns the Try from
   * the result; the one-minute wait allows for a slow first compiler start.
   */
  def compile(source: String, timeout: Option[Int] = None) = {
    val request = new CompileScript[Runnable](source, Some("a"), None, timeout, Some(probe.ref))
    probe.send(system.actorOf(Props[ScriptCompiler]()), request)
    probe.expectMsg(CompilationStarted(Some("a")))
    val result = probe.expectMsgType[CompileScriptResult[Runnable]](1.minute)
    probe.expectMsg(CompilationFinished(Some("a")))
    assertSame(request, result.request)
    result.clazz
  }

  @Test def answersWithTheClassThatExtendsT(): Unit =
    // Base and the anonymous Base subclass add class files that do not extend Runnable, so the
    // search has to pass over them to pick Job.
    compile("trait Base; class Job extends Base with Runnable { def run(): Unit = new Base {} }").get.getDeclaredConstructor().newInstance().run()

  @Test def failures(): Unit = {
    // A syntax error fails the require, a class not extending Runnable leaves the search empty,
    // and a one-millisecond limit runs out before compilation ends.
    assertEquals(classOf[IllegalArgumentException], compile("class Job extends").failed.get.getClass)
    assertEquals(classOf[ClassNotFoundException], compile("class Job").failed.get.getClass)
    assertEquals(classOf[java.util.concurrent.TimeoutException], compile("class Job", Some(1)).failed.get.getClass)
  }
}
