/*
 * Wraps one Payload and prints it as "[Result: <Value: ...>]"; a null value prints as "null".
 */
package unnamed;

public final class ResultHolder {

    public final Payload value;

    public ResultHolder(Payload obj) {
        this.value = obj;
    }

    @Override
    public final String toString() {
        return "[Result: <" + ("Value: " + this.value) + ">]";
    }
}
