// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: expressions kept as a tree that can be evaluated on a feature.
package com.mapbox.mapboxsdk.style.expressions

import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Feature

class Expression(val operator: String, vararg val arguments: Any?) {

    class Stop(val input: Any, val output: Any)

    /** The value for this feature: a property is its JSON primitive's boolean, number or string. */
    fun evaluate(feature: Feature): Any? {
        fun arg(i: Int) = (arguments[i] as Expression).evaluate(feature)
        /**
         * Evaluation happens here only in this stub; Mapbox evaluates expressions in its native
         * renderer. Other operators give null, and match uses plain equality, so a property number
         * (a Double) never matches an Int stop.
         */
        return when (operator) {
            "literal" -> arguments[0]
            "get" -> (feature.getProperty(arguments[0] as String) as? JsonPrimitive)?.let {
                if (it.isBoolean) it.asBoolean else if (it.isNumber) it.asDouble else it.asString
            }
            "to-string" -> arg(0)?.toString() ?: ""
            "concat" -> arguments.indices.joinToString("") { arg(it)?.toString() ?: "" }
            "==" -> arg(0).let { a -> arg(1).let { b -> if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b } }
            "match" -> arg(0).let { input -> arguments.drop(2).map { it as Stop }.firstOrNull { it.input == input }?.output ?: arg(1) }
            else -> null
        }
    }

    override fun toString() = "[\"$operator\"" + arguments.joinToString("") {
        ", " + when (it) { is String -> "\"$it\""; is Stop -> "\"${it.input}\", ${it.output}"; else -> it.toString() }
    } + "]"

    companion object {
        @JvmStatic fun literal(value: Any) = Expression("literal", value)
        @JvmStatic fun get(key: String) = Expression("get", key)
        @JvmStatic fun toString(input: Expression) = Expression("to-string", input)
        @JvmStatic fun concat(vararg input: Expression) = Expression("concat", *input)
        @JvmStatic fun eq(left: Expression, right: Expression) = Expression("==", left, right)
        @JvmStatic fun stop(input: Any, output: Any) = Stop(input, output)
        @JvmStatic fun match(input: Expression, defaultOutput: Expression, vararg stops: Stop) =
                Expression("match", input, defaultOutput, *stops)
    }
}
