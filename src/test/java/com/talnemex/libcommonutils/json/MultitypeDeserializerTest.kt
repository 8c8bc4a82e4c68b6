/*
 * Checks that a Gson adapter built by MultitypeDeserializer.create picks the registered subclass
 * for each array item from its "kind" field, and yields null for any item it cannot place.
 */
package com.talnemex.libcommonutils.json

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Picking the kind of a polymorphic API item by its discriminator field. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultitypeDeserializerTest {
    /**
     * Each subclass keeps kind as its own field, so the expected values are equal including it.
     */
    sealed class Shape {
        data class Circle(val kind: String, val r: Int) : Shape()
        data class Square(val kind: String, val side: Int) : Shape()
    }

    private val gson = GsonBuilder()
        .registerTypeAdapter(Shape::class.java, MultitypeDeserializer.create<Shape>("kind") {
            register<Shape.Circle>("circle")
            register<Shape.Square>("square")
        })
        .create()

    @Test
    fun registeredKindsAreReadAndOthersBecomeNull() {
        // Three items fail in different ways: one has an unregistered kind, one has no kind, and
        // one is a bare number. Each becomes null instead of failing the whole list.
        val shapes: List<Shape?> = gson.fromJson(
            """[{"kind":"circle","r":2},{"kind":"square","side":3},{"kind":"hexagon"},{"r":1},5]""",
            object : TypeToken<List<Shape?>>() {}.type
        )
        assertEquals(listOf(Shape.Circle("circle", 2), Shape.Square("square", 3), null, null, null), shapes)
    }
}
