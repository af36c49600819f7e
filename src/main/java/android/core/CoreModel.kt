package android.core

/**
 * The model that CoreModelFactory.createModel makes; its callers use no member.
 */
class CoreModel
