/*
 * Declares an abstract Runnable that adds no members of its own.
 */
package com.brametra.AST.net;

abstract class IdleRunnable implements Runnable {

}
