/*
 * Receives an enqueued call's result: an IOException on failure, otherwise its response.
 */
package app.net.call;

import java.io.IOException;

public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}
