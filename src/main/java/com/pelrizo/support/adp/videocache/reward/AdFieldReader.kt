/*
 * Finds a field by name through reflection, walking from the target's class up through its
 * parents.
 */
package com.pelrizo.support.adp.videocache.reward

/**
 * Reads fields of an ad network's ad object by name.
 */
object AdFieldReader {
    /**
     * The value of the field of that name, looked up in the class of target and then in each of
     * its parents; null when no class declares it.
     */
    fun readField(name: String, target: Any): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            // The first class that declares the name wins, so a subclass field hides a parent
            // field of the same name. A declared field holding null also yields null, just like a
            // missing field.
            val field = type.declaredFields.firstOrNull { it.name == name }
            if (field != null) {
                field.isAccessible = true
                return field.get(target)
            }
            type = type.superclass
        }
        return null
    }
}
