package android.core

class Defaults2 {
    constructor()
}
