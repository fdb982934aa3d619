/*
 * Holds a single ReplyTarget that is null until setTarget stores one.
 */
package io.unico.sdk.capture

class UnicoCheckException : iAcessoBioDocument {

    private var target: ReplyTarget? = null

    override fun setTarget(target: ReplyTarget) {
        this.target = target
    }

    override fun getTarget(): ReplyTarget? = target
}
