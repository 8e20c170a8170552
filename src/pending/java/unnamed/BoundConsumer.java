/*
 * Holds three untyped objects whose meaning depends on which interface method is called: accept
 * treats them as a request, a generation token and a listener, while createSelection treats them
 * as an evaluator and two strings. An instance must be built with the types of the method it will
 * serve, or the casts throw ClassCastException.
 */
package unnamed;

public final class BoundConsumer implements SelectionFactory, Acceptor {
    public final Object first;
    public final Object second;
    public final Object third;

    public BoundConsumer(Object obj, Object obj2, Object obj3) {
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public void accept(Object target) {
        HostApiRequest key = (HostApiRequest) this.first;
        GenerationToken value = (GenerationToken) this.second;
        DispatchListener action = (DispatchListener) this.third;
        ((EventTarget) target).dispatch(key.key, key.value, value, action);
    }

    @Override // unnamed.SelectionFactory
    public DefaultValues2 createSelection(int index, SampleTable group, int[] tracks) {
        ProcessorHost evaluator = (ProcessorHost) this.first;
        String activeParameters = (String) this.second;
        String desiredSelection = (String) this.third;
        return SelectionHelpers.createTrackSelection(index, group, evaluator, tracks, activeParameters, desiredSelection);
    }
}
