/*
 * Looks up the start dialog's title and description strings under keys built from the compute
 * args' type.
 */
package android.core

class StartDialogText {

    fun getStartTitle(args: ComputeArgs): String {
        // For type Foo the key is "Foo.startDialog.title"; a missing string throws.
        return AppContext.instance.lookupString("" + args.getType() + ".startDialog.title")!!
    }

    fun getStartDescription(args: ComputeArgs): String {
        return AppContext.instance.lookupString("" + args.getType() + ".startDialog.description")!!
    }
}
