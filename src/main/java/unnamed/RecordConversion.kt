/*
 * Turns records into maps by reflection; the test shows ObjectWrapper(RecordContext()) converting
 * through it, passing null through and reporting MAP.
 */
package unnamed

import expo.modules.kotlin.records.Record
import java.lang.reflect.Modifier

interface ValueConverter<T> {
    fun convert(input: Any?): T

    fun getReturnType(): ReturnKind
}

enum class ReturnKind { MAP }

class RecordContext

object RecordConversion {
    // The record's instance fields in declaration order; a nested Record becomes a nested map.
    fun toMap(record: Record, context: RecordContext): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (field in record.javaClass.declaredFields) {
            // Static fields belong to no single record, so they are skipped along with synthetic
            // ones.
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
            field.isAccessible = true
            val value = field.get(record)
            // Outer("a", 2, Inner(3)) becomes {text=a, number=2, inner={n=3}}.
            map[field.name] = if (value is Record) toMap(value, context) else value
        }
        return map
    }
}
