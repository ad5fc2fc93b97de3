/*
 * Builds one shared Gson that writes every TimerState as an object with a "kind" string (the
 * subclass's simple name) and an int "value", then reads it back. Writing and reading agree only
 * while the names matched in deserialize equal the class names. Example: Running(42) becomes
 * {"kind":"Running","value":42}, which reads back as Running(42).
 */
package app.clock.core.json.core

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.taldevio.ccghn.timer.event.TimerState
import java.lang.reflect.Type

/**
 * The Gson that stores the timer state: each TimerState is written as its kind and its number,
 * so the sealed class reads back as the same kind.
 */
object GsonProvider {
    private object TimerStateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {
        override fun serialize(state: TimerState, type: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                addProperty("kind", state.javaClass.simpleName)
                // Finished, Idle and any other kind not listed here store 0.
                addProperty("value", when (state) {
                    is TimerState.Start -> state.duration
                    is TimerState.Running -> state.tick
                    is TimerState.Pause -> state.duration
                    is TimerState.Paused -> state.tick
                    is TimerState.Finish -> state.duration
                    else -> 0
                })
            }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): TimerState {
            // The value is read before the kind, so an object without "value" fails even for
            // Finished.
            val value = json.asJsonObject["value"].asInt
            // An unknown kind, such as one left by a renamed subclass, becomes Idle.
            return when (json.asJsonObject["kind"].asString) {
                "Start" -> TimerState.Start(value)
                "Running" -> TimerState.Running(value)
                "Pause" -> TimerState.Pause(value)
                "Paused" -> TimerState.Paused(value)
                "Finish" -> TimerState.Finish(value)
                "Finished" -> TimerState.Finished
                else -> TimerState.Idle
            }
        }
    }

    /**
     * A hierarchy adapter also covers fields declared as a subclass, not just as TimerState.
     */
    private val gson: Gson = GsonBuilder().registerTypeHierarchyAdapter(TimerState::class.java, TimerStateAdapter).create()

    fun gson(): Gson = gson
}
