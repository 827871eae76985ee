/*
 * Stand-in for the Piano Media sign-in SDK's PianoInvalidArgumentsException (not served by any
 * reachable registry): thrown when a call lacks an argument it needs.
 */
package eu.pianomedia.exceptions;

public class PianoInvalidArgumentsException extends Exception {
    public PianoInvalidArgumentsException(String message) {
        super(message);
    }
}
