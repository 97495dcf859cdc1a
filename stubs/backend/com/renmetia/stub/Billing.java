package com.renmetia.stub;

/**
 * Stand-in for the online payment (billing) service that takes the money for orders paid online (payid "1"); the
 * real service cannot be had, so nothing is ever charged: such an order stays unpaid (paystatus "0") until a test's
 * own call to {@link #markPaid} says its payment arrived. The app cannot reach this class; it serves no endpoint.
 */
public final class Billing {

	private Billing() {
	}

	/** For tests only: the online order ordersn has been paid. */
	public static void markPaid(String ordersn) {
		synchronized (Store.class) {
			for (Store.User u : Store.users) {
				for (Orders.Order o : u.orders) {
					if (o.ordersn.equals(ordersn) && Orders.ONLINE.equals(o.payid) && !Orders.PAID.equals(o.paystatus)) {
						Orders.paid(u, o);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no unpaid online order " + ordersn);
	}
}
