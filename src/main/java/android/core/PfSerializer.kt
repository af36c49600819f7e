package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Writes and reads expression trees in saved state: a node is its type name (describe(), the
 * names ExpressionNodeFactory creates nodes by) followed by its own state (writeState/readState),
 * a missing node a single false.
 */
class PfSerializer {

    @Throws(IOException::class)
    fun writeNode(node: Node?, stream: ObjectOutputStream) {
        stream.writeBoolean(node != null)
        if (node == null) return
        stream.writeUTF(node.describe())
        node.writeState(stream)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readNode(stream: ObjectInputStream, options: StreamOptions?): Node? {
        if (!stream.readBoolean()) return null
        val type = stream.readUTF()
        val node = ExpressionNodeFactory.createNode(type) ?: throw IOException(type)
        node.readState(stream, options)
        return node
    }

    @Throws(IOException::class)
    fun writeNodes(nodes: List<Node>?, stream: ObjectOutputStream) {
        stream.writeBoolean(nodes != null)
        if (nodes == null) return
        stream.writeInt(nodes.size)
        for (node in nodes) writeNode(node, stream)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readNodes(stream: ObjectInputStream, options: StreamOptions?): MutableList<Node>? {
        if (!stream.readBoolean()) return null
        val count = stream.readInt()
        val nodes = ArrayList<Node>(count)
        for (i in 0 until count) nodes.add(readNode(stream, options)!!)
        return nodes
    }

    // The names the node classes and the saved-state readers use for the same steps.

    @Throws(IOException::class)
    fun writePfList(nodes: List<Node>?, stream: ObjectOutputStream) = writeNodes(nodes, stream)

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readPfList(stream: ObjectInputStream, options: StreamOptions?): MutableList<Node>? = readNodes(stream, options)

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readPf(stream: ObjectInputStream, options: StreamOptions?): Node? = readNode(stream, options)

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readSingle(stream: ObjectInputStream, options: StreamOptions?): Node? = readNode(stream, options)

    @Throws(IOException::class)
    fun writeState(nodes: List<Node>?, stream: ObjectOutputStream) = writeNodes(nodes, stream)

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(stream: ObjectInputStream, options: StreamOptions?): MutableList<Node>? = readNodes(stream, options)
}
