/*
 * Looks up class data either by qualified name or by a request that may carry bytes already found
 * and an enclosing class result.
 */
package app.core

import app.core.NMtrAbLm9M
import app.core.f

interface ClassFileFinder {
    fun knownClassNames(name: QualifiedName): Set<String>

    fun findClass(request: Request): f?

    fun findEntry(name: QualifiedName): NamedEntry

    data class Request(
        val classId: NMtrAbLm9M,
        val previouslyFoundClassFileContent: ByteArray? = null,
        val outerClass: f? = null
    )
}
