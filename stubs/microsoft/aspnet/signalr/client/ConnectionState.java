// Stand-in for the SignalR Java client's ConnectionState (microsoft.aspnet.signalr.client is not
// served), written for this project: the states a hub connection goes through.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
