// Stand-in for the SignalR Java client's HubProxy (microsoft.aspnet.signalr.client is not served),
// written for this project: the calls of a hub's methods, sent over its connection.
package microsoft.aspnet.signalr.client.hubs;

public interface HubProxy {

    /** Calls the hub's method with these arguments. */
    void invoke(String method, Object... args);
}
