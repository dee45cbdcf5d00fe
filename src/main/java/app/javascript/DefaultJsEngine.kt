/*
 * Runs scripts in one Rhino global scope and exposes native objects there through reflection.
 * Every entry point goes through inContext, which holds a reentrant lock, enters a Rhino context
 * and drains promise jobs only at the outermost level. Values crossing into Java pass through
 * toJava, chosen by parameter type, and values coming back pass through toKotlin, chosen by value,
 * so script objects and arrays always travel as JSON strings. Caller adds calls that await
 * returned promises. Once close drops the scope, each operation returns null or does nothing.
 */
package app.javascript

import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CompletableDeferred
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * [JsEngine] on Rhino, interpreted (no generated classes, as Android needs). The scope is used by
 * one thread at a time; native methods that scripts call run on the calling thread and may
 * evaluate again. Promise jobs run when the outermost call returns.
 */
class DefaultJsEngine : JsEngine {
    /**
     * Reentrant because a native method called from a script may evaluate again on the same
     * thread; holdCount tells inContext how deeply it is nested. It is declared before scope
     * because scope's initializer already calls inContext.
     */
    private val lock = ReentrantLock()
    /**
     * Null after close; each operation reads it under the lock and stops when it is null.
     */
    private var scope: ScriptableObject? = inContext { it.initStandardObjects() }

    /**
     * Told when the core fails to load.
     */
    val errorListeners: MutableList<JsEngineListener> = mutableListOf()

    /**
     * The engine's context; null once closed.
     */
    val quackContext: QuackContext?
        get() = if (scope == null) null else QuackContext()

    /**
     * Calls functions of global objects and waits for the promises they return.
     */
    val caller = Caller()

    /**
     * Only Rhino errors become null here; QuackContext.evaluate calls run directly, so the same
     * errors reach its caller.
     */
    override fun evaluate(script: String): Any? = try {
        run(script)
    } catch (e: RhinoException) {
        HyprMXLog.e("Error evaluating script: ${e.message}")
        null
    }

    override fun addJavascriptInterface(name: String, obj: Any?) {
        inContext { cx ->
            val scope = scope ?: return@inContext
            // A null object removes the global, which is how GlobalObject.set(name, null) unbinds
            // a name.
            if (obj == null) {
                ScriptableObject.deleteProperty(scope, name)
            } else {
                ScriptableObject.putProperty(scope, name, bind(cx, scope, obj))
            }
        }
    }

    override fun close() {
        // Taken under the lock, so closing waits for an evaluation that is running on another
        // thread.
        lock.withLock { scope = null }
    }

    private fun run(script: String): Any? = inContext { cx ->
        val scope = scope ?: return@inContext null
        // The script's last value goes through toKotlin, so an object or array result arrives as a
        // JSON string.
        toKotlin(cx, scope, cx.evaluateString(scope, script, "js", 1, null))
    }

    private fun <T> inContext(block: (Context) -> T): T = lock.withLock {
        // Rhino ties a context to the thread; a nested call on the same thread enters the context
        // that is already there.
        val cx = Context.enter()
        try {
            cx.setInterpretedMode(true)
            cx.languageVersion = Context.VERSION_ES6
            val result = block(cx)
            // holdCount is 1 only in the outermost call; in an evaluate made by a native method
            // that a script called, it is 2, so jobs wait until the outer call finishes.
            if (lock.holdCount == 1) cx.processMicrotasks()
            result
        } finally {
            // Runs even when the block throws, so the thread's context count drops back to where
            // it was before this call.
            Context.exit()
        }
    }

    /**
     * A script object whose functions call the methods of [obj] marked [RetainMethodSignature].
     */
    private fun bind(cx: Context, scope: Scriptable, obj: Any): Scriptable {
        val target = cx.newObject(scope)
        // Overloads are grouped under one name, so they share one script function that picks among
        // them on each call.
        obj.javaClass.methods.filter { retained(obj.javaClass, it) }.groupBy { it.name }
            .forEach { (name, methods) ->
                ScriptableObject.putProperty(target, name, object : BaseFunction() {
                    override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? {
                        // The pick is the method with the same arity, else the smallest arity
                        // above the argument count, else the first. With 2- and 4-parameter
                        // methods and 3 arguments, the 4-parameter one runs.
                        val method = methods.firstOrNull { it.parameterCount == args.size }
                            ?: methods.filter { it.parameterCount > args.size }.minByOrNull { it.parameterCount }
                            ?: methods.first()
                        // Missing trailing arguments are null here, so toJava gives null for
                        // objects and strings, 0 for number primitives and false for boolean.
                        val params = method.parameterTypes.mapIndexed { i, type ->
                            toJava(cx, scope, args.getOrNull(i), type)
                        }
                        val result = try {
                            method.invoke(obj, *params.toTypedArray())
                        } catch (e: InvocationTargetException) {
                            // An exception thrown inside the method is logged, and the script sees
                            // undefined instead of an error.
                            HyprMXLog.e("Error in native method $name", e.targetException)
                            return Undefined.instance
                        }
                        return when (result) {
                            // A void method gives undefined; a non-void method that returns null
                            // gives JS null. Every number is passed as a double, for example an
                            // Int 5 becomes 5.0.
                            null, Unit -> if (method.returnType == Void.TYPE) Undefined.instance else null
                            is String, is Boolean -> result
                            is Number -> result.toDouble()
                            else -> Context.javaToJS(result, scope)
                        }
                    }
                })
            }
        return target
    }

    /**
     * A method counts when it, or the method with the same signature in any superclass or
     * interface searched recursively, carries the annotation. Java does not inherit method
     * annotations, so ConsoleLogImpl's unannotated overrides are found through ConsoleLog.
     */
    private fun retained(type: Class<*>, method: Method): Boolean {
        if (method.isAnnotationPresent(RetainMethodSignature::class.java)) return true
        val supers = listOfNotNull(type.superclass) + type.interfaces
        return supers.any { parent ->
            val inherited = try {
                // getMethod also finds public methods that the parent inherits; a parent without
                // this signature is skipped.
                parent.getMethod(method.name, *method.parameterTypes)
            } catch (e: NoSuchMethodException) {
                null
            }
            inherited != null && retained(parent, inherited)
        }
    }

    private fun toJava(cx: Context, scope: Scriptable, value: Any?, type: Class<*>): Any? {
        val missing = value == null || value is Undefined
        return when (type) {
            // A script object or array reaches a String parameter as JSON text; a missing value
            // stays null.
            String::class.java -> if (missing) null else if (value is Scriptable) json(cx, scope, value) else Context.toString(value)
            // Primitive targets cannot hold null, so a missing value becomes 0 or false.
            Int::class.javaPrimitiveType -> Context.toNumber(value).toInt()
            Long::class.javaPrimitiveType -> Context.toNumber(value).toLong()
            Float::class.javaPrimitiveType -> Context.toNumber(value).toFloat()
            Double::class.javaPrimitiveType -> Context.toNumber(value)
            Boolean::class.javaPrimitiveType -> Context.toBoolean(value)
            // Boxed targets keep a missing value as null.
            Int::class.javaObjectType -> if (missing) null else Context.toNumber(value).toInt()
            Long::class.javaObjectType -> if (missing) null else Context.toNumber(value).toLong()
            Float::class.javaObjectType -> if (missing) null else Context.toNumber(value).toFloat()
            Double::class.javaObjectType -> if (missing) null else Context.toNumber(value)
            Boolean::class.javaObjectType -> if (missing) null else Context.toBoolean(value)
            // An Any parameter gets the same conversion as script results.
            Any::class.java -> toKotlin(cx, scope, value)
            else -> if (missing) null else Context.jsToJava(value, type)
        }
    }

    private fun toKotlin(cx: Context, scope: Scriptable, value: Any?): Any? = when (value) {
        // JS null and undefined both map to null; a wrapped Java object comes back as the object
        // itself. An integral number within Int range becomes an Int: 3.0 gives 3, 3.5 stays 3.5
        // and 1e10 stays a Double. Functions become null.
        null, is Undefined -> null
        is Wrapper -> value.unwrap()
        is CharSequence -> value.toString()
        is Boolean -> value
        is Number -> value.toDouble().let { if (it % 1.0 == 0.0 && it >= Int.MIN_VALUE && it <= Int.MAX_VALUE) it.toInt() else it }
        is Function -> null
        is NativeArray, is NativeObject -> json(cx, scope, value)
        else -> value.toString()
    }

    /**
     * No replacer and no indentation, so the JSON is compact.
     */
    private fun json(cx: Context, scope: Scriptable, value: Any): String =
        NativeJSON.stringify(cx, scope, value, null, null).toString()

    /**
     * Evaluation that lets script errors reach the caller, as loading the core needs.
     */
    inner class QuackContext {
        fun evaluate(script: String): Any? = run(script)

        // Builds a new wrapper on every read; the wrapper holds no state of its own.
        val globalObject: GlobalObject
            get() = GlobalObject()
    }

    /**
     * The global scope: setting a name to null removes it.
     */
    inner class GlobalObject {
        fun set(name: String, value: Any?) = addJavascriptInterface(name, value)
    }

    inner class Caller {
        /**
         * Calls [objectName].[function] with the script array [args]; a returned promise is awaited
         * and its value returned (null when it rejects or the call fails).
         */
        suspend fun callFunction(function: String, objectName: String, args: String): Any? {
            // Completed inside the lock, either directly or by a promise callback; the await at
            // the end runs after the lock is released.
            val result = CompletableDeferred<Any?>()
            try {
                inContext { cx ->
                    val scope = scope ?: return@inContext result.complete(null)
                    // A missing object or function comes back as Rhino's NOT_FOUND marker, so the
                    // cast throws and the catch below answers null.
                    val target = ScriptableObject.getProperty(scope, objectName) as Scriptable
                    val fn = ScriptableObject.getProperty(target, function) as Function
                    // args is script source that must evaluate to an array, for example "[\"a\",
                    // 2]"; anything else fails this cast.
                    val argArray = cx.evaluateString(scope, args, "args", 1, null) as NativeArray
                    val value = fn.call(cx, scope, target, argArray.toArray())
                    // Any result with a callable then is treated as a promise.
                    val then = (value as? Scriptable)?.let { ScriptableObject.getProperty(it, "then") } as? Function
                    if (then == null) {
                        result.complete(toKotlin(cx, scope, value))
                    } else {
                        // Registers fulfil and reject handlers, which run as promise jobs when
                        // inContext drains them at the outermost level; a rejection completes with
                        // null.
                        then.call(cx, scope, value as Scriptable, arrayOf(
                            settle(result) { cx2, v -> toKotlin(cx2, scope, v) },
                            settle(result) { _, _ -> null }
                        ))
                    }
                }
            } catch (e: RuntimeException) {
                // RuntimeException covers both the cast failures and Rhino script errors.
                HyprMXLog.e("Error calling $objectName.$function: ${e.message}")
                result.complete(null)
            }
            // Suspends until the value is set; a promise that never settles leaves this call
            // suspended.
            return result.await()
        }

        /**
         * Completes result with the first argument after mapping it; CompletableDeferred keeps
         * only the first completion, so later calls change nothing.
         */
        private fun settle(result: CompletableDeferred<Any?>, map: (Context, Any?) -> Any?) = object : BaseFunction() {
            override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? {
                result.complete(map(cx, args.getOrNull(0)))
                return Undefined.instance
            }
        }
    }
}
