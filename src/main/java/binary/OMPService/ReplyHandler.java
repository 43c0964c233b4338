/*
 * Declares the contract for turning one reply aggregate into another.
 */
package binary.OMPService;

import binary.message.Aggregate;

	interface ReplyHandler {

		public Aggregate handle(Aggregate item);

	}
