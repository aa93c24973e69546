/*
 * Saves Order and Address rows, then checks three Order queries. The broadcast query returns only
 * BROADCAST orders. The reserved-and-current query returns RESERVED and CURRENT orders, newest
 * date first. destinations returns one order's addresses in the order they were saved. There is no
 * setup method: the test relies on the App having initialised the ORM.
 */
package com.cynorio.db;

import com.activeandroid.query.From;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The App initialises the ORM with the models in onCreate. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueriesTest {

    /**
     * Each order is saved as soon as it is built; the date is taken from a millisecond time.
     */
    private static Order order(int orderId, Order.Kind kind, long time) {
        Order order = new Order();
        order.orderId = orderId;
        order.kind = kind;
        order.date = new Date(time);
        order.save();
        return order;
    }

    private static void address(int orderId, String text) {
        Address address = new Address();
        address.orderId = orderId;
        address.address = text;
        address.save();
    }

    /**
     * Maps the query result to orderIds while keeping the query's order, so assertArrayEquals also
     * checks the sorting.
     */
    private static int[] orderIds(From query) {
        List<Order> orders = query.execute();
        int[] ids = new int[orders.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = orders.get(i).orderId;
        }
        return ids;
    }

    @Test
    public void broadcastAndReservedQueriesSplitOrdersAndReservedComeNewestFirst() {
        order(1, Order.Kind.BROADCAST, 1000);
        order(2, Order.Kind.RESERVED, 2000);
        order(3, Order.Kind.CURRENT, 4000);
        order(4, Order.Kind.RESERVED, 3000);

        assertArrayEquals(new int[]{1}, orderIds(Order.getBroadcastOrdersQuery()));
        // The dates are 4000, 3000 and 2000, giving the order 3, 4, 2. Broadcast order 1 is left
        // out.
        assertArrayEquals(new int[]{3, 4, 2}, orderIds(Order.getReservedAndCurrentOrdersQuery()));
    }

    @Test
    public void destinationsAreTheOrdersAddressesInOrder() {
        Order order = order(7, Order.Kind.CURRENT, 1000);
        address(7, "first");
        // This address belongs to order 8, so it checks that destinations filters by orderId.
        address(8, "other order");
        address(7, "second");

        // The test expects "first" before "second", the order in which they were saved.
        List<Address> destinations = order.destinations();
        assertEquals(2, destinations.size());
        assertEquals("first", destinations.get(0).address);
        assertEquals("second", destinations.get(1).address);
    }
}
