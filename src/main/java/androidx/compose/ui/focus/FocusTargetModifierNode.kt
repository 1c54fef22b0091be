/*
 * Keeps a focus state for a node and reacts to it in S and w by calling into the focus owner. d0
 * and i0 share one walk: starting in this node's own chain after r(), then going up through
 * ancestors via l0(), they check each chained node's L() flags against a mask. d0 hands the shared
 * f_2 to each match and stops at the first whose flags overlap x0_2.a(1024). i0 passes matches
 * lacking that value to the focus owner's j. w calls v0.c_2.b only if the state differs after h0.
 */
package androidx.compose.ui.focus

import m1.a1_2
import m1.b1_2
import m1.i_2
import m1.p0_2
import m1.x0_2

/**
 * Holds its focus state in focusState, which starts as Inactive and changes only through j0.
 */
class FocusTargetModifierNode : s0.g_2.c_2(), a1_2, l1.h_2 {
    /**
     * Read through both f0 and g0; in this code it is written by j0 and by the ActiveParent branch
     * of S.
     */
    private var focusState: v0.m_2 = v0.m_2.Inactive
    /**
     * Active or Captured hands off to the focus owner. ActiveParent notifies through i0 and then
     * resets focusState to Inactive. Inactive only notifies.
     */
    override fun S() {
        val currentFocusState = f0()
        if (currentFocusState == v0.m_2.Active || currentFocusState == v0.m_2.Captured) {
            i_2.i(this).getFocusOwner().m(true)
        } else if (currentFocusState == v0.m_2.ActiveParent) {
            i0()
            focusState = v0.m_2.Inactive
        } else if (currentFocusState == v0.m_2.Inactive) {
            i0()
        }
    }
    
    /**
     * Starts from g_2() and passes it to D on each matching v0.i_2 node, so every such node can
     * change the same object. Throws unless r().P() is true.
     */
    fun d0(): f_2 {
        val focusProperties = g_2()
        val mask = x0_2.a(1024) or x0_2.a(2048)
        val n = r()
        
        val dispatching = n.P()
        if (!dispatching) {
            throw IllegalStateException("Check failed.".toString())
        }
        var p: s0.g_2.c_2? = n.N()
        var node = i_2.h(this)
        while (node != null) {
            // An ancestor whose combined flags H() share nothing with the mask is skipped whole,
            // without stepping through its chain.
            if ((node.i0().l().H() and mask) != 0) {
                while (p != null) {
                    if ((p.L() and mask) != 0) {
                        val isProperties = x0_2.a(1024)
                        if ((p.L() and isProperties) != 0) {
                            // return the properties collected so far
                            return focusProperties
                        }
                        // Only nodes matching the x0_2.a(2048) part of the mask, and not the 1024
                        // part, reach this point, and each of them must be a v0.i_2.
                        if (p !is v0.i_2) {
                            throw IllegalStateException("Check failed.".toString())
                        }
                        p.D(focusProperties)
                    }
                    p = p.N()
                }
            }
            node = node.l0()
            // p is cleared first, so the walk ends when there is no further ancestor; otherwise it
            // restarts at that ancestor's chain head o().
            p = null
            val nodes = node?.i0()
            if (nodes != null) {
                p = nodes.o()
            }
        }
        return focusProperties
    }
    
    fun e0(): k1.c_2? = a(k1.d_2.a())
    /**
     * Returns the same field as g0, typed as v0.l_2; S, h0 and w compare it with v0.m_2 values.
     */
    fun f0(): v0.l_2 {
        return focusState
    }
    
    fun g0(): v0.m_2 {
        return focusState
    }
    
    fun h0() {
        val currentFocusState = f0()
        if (currentFocusState == v0.m_2.Active || currentFocusState == v0.m_2.Captured) {
            // This is lateinit because the lambda passed to b1_2.a assigns it. Reading it below
            // requires that lambda to have run before b1_2.a returns.
            lateinit var focusProperties: f_2
            b1_2.a(this) {
                focusProperties = this.d0()
            }
            // Inactive and ActiveParent never get here, so h0 does nothing for them.
            if (!focusProperties.g()) {
                i_2.i(this).getFocusOwner().m(true)
            }
        }
    }
    
    /**
     * Uses the same walk as d0, but its mask is built from 1024 and 4096, it skips nodes that
     * carry 1024, and it never stops early. Each remaining match must be a v0.b_2 and is passed to
     * the focus owner's j.
     */
    fun i0() {
        val isFocusProperties = x0_2.a(1024)
        val mask = x0_2.a(1024) or x0_2.a(4096)
        val n = r()
        
        val isFocusTarget = n.P()
        if (!isFocusTarget) {
            throw IllegalStateException("Check failed.".toString())
        }
        var p: s0.g_2.c_2? = n.N()
        var node = i_2.h(this)
        
        while (node != null) {
            if ((node.i0().l().H() and mask) != 0) {
                while (p != null) {
                    if ((p.L() and mask) != 0 && (p.L() and isFocusProperties) == 0) {
                        if (p !is v0.b_2) {
                            throw IllegalStateException("Check failed.".toString())
                        }
                        i_2.i(this).getFocusOwner().j(p)
                    }
                    p = p.N()
                }
            }
            node = node.l0()
            p = null
            val nodes = node?.i0()
            if (nodes != null) {
                p = nodes.o()
            }
        }
    }
    
    /**
     * Sets the state directly and notifies nothing.
     */
    fun j0(state: v0.m_2) {
        focusState = state
    }
    
    /**
     * The state is taken before h0 so that v0.c_2.b runs only when it differs afterwards.
     */
    override fun w() {
        val previousFocusState = this.f0()
        this.h0()
        if (previousFocusState != this.f0()) {
            v0.c_2.b(this)
        }
    }

    /**
     * A singleton element: a builds a new node and f returns the node it was given, unchanged.
     * Equality is identity, with a fixed hash, so every reference to this object compares equal.
     */
    object FocusTargetModifierElement : p0_2<FocusTargetModifierNode>() {
        override fun a(): FocusTargetModifierNode = FocusTargetModifierNode()

        override fun f(node: FocusTargetModifierNode): FocusTargetModifierNode = node

        override fun hashCode(): Int = 1739042953

        override fun equals(other: Any?): Boolean = other === this
    }
}
