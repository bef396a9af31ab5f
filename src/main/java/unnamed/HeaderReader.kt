/*
 * Declares visitors for annotation arguments and lets them fill a HeaderReader. The tests show
 * ObjectWrapper(0, reader) storing a version int array and a multifileClassName string, handing
 * out an ArrayCollector for data and strings and null for other names, and ignoring a version that
 * is not an int array.
 */
package unnamed

interface AnnotationArgVisitor {
    fun visit(name: SymbolName, any: Any?)

    fun visitClassLiteral(name: SymbolName?, value: ClassLiteral?)

    fun visitEnum(name: SymbolName?, enumClassId: ClassIdentifier?, entryName: SymbolName?)

    fun visitAnnotation(classId: ClassIdentifier?, name: SymbolName?): AnnotationArgVisitor?

    fun visitArray(name: SymbolName): AnnotationArrayVisitor?

    fun visitEnd()
}

interface AnnotationArrayVisitor {
    fun visit(value: Any?)

    fun visitEnd()
}

// Collects an array's strings into the owner's HeaderReader: kind 0 into data, kind 1 into strings.
class ArrayCollector(private val owner: ObjectWrapper, @JvmField val kind: Int) : AnnotationArrayVisitor {
    private val items = ArrayList<String>()

    override fun visit(value: Any?) {
        // Values that are not strings are dropped.
        if (value is String) items.add(value)
    }

    override fun visitEnd() {
        val reader = owner.target as HeaderReader
        // The reader sees the array only at visitEnd, which replaces any earlier array rather than
        // appending to it.
        if (kind == 0) reader.data = items.toTypedArray() else reader.strings = items.toTypedArray()
    }
}

class HeaderReader {
    @JvmField var version: IntArray? = null
    @JvmField var multifileClassName: String? = null
    @JvmField var data: Array<String>? = null
    @JvmField var strings: Array<String>? = null
}

class SymbolName(private val name: String) {
    fun asString() = name
}

class ClassIdentifier

class ClassLiteral
