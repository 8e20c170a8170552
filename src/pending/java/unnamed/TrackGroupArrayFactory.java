/*
 * Builds the candidate list for one track group. It makes one TrackCandidate per track, all
 * sharing a CapabilityCheck created fresh for each call, and returns them as an immutable list.
 */
package unnamed;

public final class TrackGroupArrayFactory implements TrackInfoFactory {
    public final BufferSink sourceFactory;
    public final boolean randomizeOrder;
    public final int[] rendererIndices;
    public final ProcessorHost selectionFactory;

    public TrackGroupArrayFactory(BufferSink sourceFactory, ProcessorHost selectionFactory, boolean randomizeOrder, int[] rendererIndices) {
        this.sourceFactory = sourceFactory;
        this.selectionFactory = selectionFactory;
        this.randomizeOrder = randomizeOrder;
        this.rendererIndices = rendererIndices;
    }

    @Override
    public final DefaultValues2 createTrackGroupArray(int rendererIndex, ey3 trackGroup, int[] trackTypes) {

        CapabilityCheck capabilityCheck = new CapabilityCheck(this.sourceFactory, this.selectionFactory);
        // Throws ArrayIndexOutOfBoundsException if rendererIndex is outside rendererIndices.
        int rendererValue = this.rendererIndices[rendererIndex];
        CollectionBuilder collectionBuilder = ImmutableList2.builder();
        // trackGroup.a sets the loop count, so trackTypes must hold at least that many entries.
        for (int i = 0; i < trackGroup.a; i++) {
            collectionBuilder.add(new TrackCandidate(rendererIndex, trackGroup, i, this.selectionFactory, trackTypes[i], this.randomizeOrder, capabilityCheck, rendererValue));
        }

        return collectionBuilder.build();
    }
}
