package unnamed;

/**
 * Forwards a string result, together with the stored key, to the owning dispatcher.
 */
class ResultCallback implements Callbacks.Listener<String> {
    final Dispatcher owner;
    final String key;

    ResultCallback(Dispatcher owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(String resultJson) {
        // Passes the result first and the stored key second.
        Dispatcher.access$6300(this.owner, resultJson, this.key);
    }
}
