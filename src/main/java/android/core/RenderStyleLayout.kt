package android.core

/** The unit pages' master-detail frame under the name the group page gives it. */
typealias RenderStyleLayout = MasterDetailLayout
