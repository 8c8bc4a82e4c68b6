// Replaces toothpick's Kotlin extension module "ktp" (toothpick.ktp.binding), which no registry
// here serves: only module {}, bind<T>() and toInstance { } that ApiModule.kt and AppModule.kt call.
package toothpick.ktp.binding

import toothpick.config.Binding
import toothpick.config.Module

/** Builds a toothpick Module from the bindings made in [bindings]. */
fun module(bindings: Module.() -> Unit): Module = Module().apply(bindings)

/** Starts a binding of T in this module. */
inline fun <reified T : Any> Module.bind(): Binding<T>.CanBeNamed = bind(T::class.java)

/** Binds to the instance that [instanceProvider] returns; it is called once, when the binding is made. */
fun <T : Any> Binding<T>.CanBeBound.toInstance(instanceProvider: () -> T) {
    toInstance(instanceProvider())
}
