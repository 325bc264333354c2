// Stand-in for the SignalR Java client's HubConnection (microsoft.aspnet.signalr.client is not
// served), written for this project. The hub is a server that this project does not have, so a
// connection never connects: it stays Disconnected.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.ConnectionState;

public class HubConnection {

    public ConnectionState getState() {
        return ConnectionState.Disconnected;
    }
}
