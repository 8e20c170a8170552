package unnamed;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

/** A runtime start request that the server answered with the game's start data. */
public final class StartSuccess extends StartResult {
    public final RuntimeStartV2Response data;

    public StartSuccess(RuntimeStartV2Response data) {
        this.data = data;
    }

    @Override
    public RuntimeStartV2Response getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Success(data=" + data + ")";
    }
}
