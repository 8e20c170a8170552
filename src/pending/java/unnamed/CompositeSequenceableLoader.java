/*
 * Combines several SequenceableLoaders into one, each wrapped in a ForwardingSampleStream with its
 * list of tracks, and answers positions with the minimum over the children. A child reporting
 * Long.MIN_VALUE is left out of every minimum; if all children report it, or there are none, the
 * composite reports it too. getNextLoadPositionUs prefers children whose track list holds 1, 2 or
 * 4 and stores that position in pendingPositionUs for later calls. continueLoading uses this
 * combined position to choose which children to push, looping until a pass makes no progress.
 */
package unnamed;

import java.util.List;

public final class CompositeSequenceableLoader implements SequenceableLoader {
    public final DefaultValues2 loaders;
    public long pendingPositionUs;

    /**
     * Both lists must be the same length; loader i is wrapped with track list i.
     */
    public CompositeSequenceableLoader(List subloaders, List loaderTracks) {
        CollectionBuilder loadersBuilder = ImmutableList2.builder();
        Checks.checkArgument(subloaders.size() == loaderTracks.size());
        for (int i = 0; i < subloaders.size(); i++) {
            loadersBuilder.add(new ForwardingSampleStream((SequenceableLoader) subloaders.get(i), (List) loaderTracks.get(i)));
        }
        this.loaders = loadersBuilder.build();
        // Starts at Long.MIN_VALUE + 1, which getNextLoadPositionUs treats as nothing stored.
        this.pendingPositionUs = -9223372036854775807L;
    }

    @Override
    public final long getBufferedPositionUs() {
        long bufferedPositionUs = Long.MAX_VALUE;
        int i = 0;
        while (true) {
            DefaultValues2 loaderList = this.loaders;
            if (i >= loaderList.size) {
                break;
            }
            long loaderBufferedPositionUs = ((ForwardingSampleStream) loaderList.get(i)).stream.getBufferedPositionUs();
            if (loaderBufferedPositionUs != Long.MIN_VALUE) {
                bufferedPositionUs = Math.min(bufferedPositionUs, loaderBufferedPositionUs);
            }
            i++;
        }
        // Example: children at 5,000,000, Long.MIN_VALUE and 3,000,000 give 3,000,000; with no
        // child holding a position the result is Long.MIN_VALUE.
        return bufferedPositionUs == Long.MAX_VALUE ? Long.MIN_VALUE : bufferedPositionUs;
    }

    @Override
    public final boolean isLoading() {
        int i = 0;
        while (true) {
            DefaultValues2 loaderList = this.loaders;
            if (i >= loaderList.size) {
                return false;
            }
            if (((ForwardingSampleStream) loaderList.get(i)).stream.isLoading()) {
                return true;
            }
            i++;
        }
    }

    @Override
    public final boolean continueLoading(TimingSnapshot loadingInfo) {
        boolean madeProgress = false;
        boolean madeProgressThisIteration;
        // Repeats while any loader made progress; each pass continues only loaders at the combined
        // next load position or at or before loadingInfo.timestampMs.
        do {
            long bufferedPositionUs = getNextLoadPositionUs();
            if (bufferedPositionUs == Long.MIN_VALUE) {
                return madeProgress;
            }
            madeProgressThisIteration = false;
            int i = 0;
            while (true) {
                DefaultValues2 loaderList = this.loaders;
                if (i >= loaderList.size) {
                    break;
                }
                long loaderBufferedPositionUs = ((ForwardingSampleStream) loaderList.get(i)).stream.getNextLoadPositionUs();
                // Example: combined position 1,000,000, child A at 1,000,000, child B at 4,000,000
                // and loadingInfo.timestampMs 2,000,000. A is continued because it equals the
                // combined position and B is not; a child at 1,500,000 would also be continued as
                // at or below the timestamp.
                boolean isBehind = loaderBufferedPositionUs != Long.MIN_VALUE && loaderBufferedPositionUs <= loadingInfo.timestampMs;
                if (loaderBufferedPositionUs == bufferedPositionUs || isBehind) {
                    madeProgressThisIteration |= ((ForwardingSampleStream) loaderList.get(i)).stream.continueLoading(loadingInfo);
                }
                i++;
            }
            madeProgress |= madeProgressThisIteration;
        } while (madeProgressThisIteration);
        return madeProgress;
    }

    @Override
    public final long getNextLoadPositionUs() {
        long nextLoadPositionUs = Long.MAX_VALUE;
        long mediaNextLoadPositionUs = Long.MAX_VALUE;
        int i = 0;
        while (true) {
            DefaultValues2 loaderList = this.loaders;
            if (i >= loaderList.size) {
                break;
            }
            ForwardingSampleStream forwardingSampleLoader = (ForwardingSampleStream) loaderList.get(i);
            long loaderNextLoadPositionUs = forwardingSampleLoader.stream.getNextLoadPositionUs();
            // A child counts toward the preferred position when its track list contains 1, 2 or 4.
            if ((forwardingSampleLoader.tracks.contains((Object) 1) || forwardingSampleLoader.tracks.contains((Object) 2) || forwardingSampleLoader.tracks.contains((Object) 4)) && loaderNextLoadPositionUs != Long.MIN_VALUE) {
                mediaNextLoadPositionUs = Math.min(mediaNextLoadPositionUs, loaderNextLoadPositionUs);
            }
            if (loaderNextLoadPositionUs != Long.MIN_VALUE) {
                nextLoadPositionUs = Math.min(nextLoadPositionUs, loaderNextLoadPositionUs);
            }
            i++;
        }
        if (mediaNextLoadPositionUs != Long.MAX_VALUE) {
            this.pendingPositionUs = mediaNextLoadPositionUs;
            return mediaNextLoadPositionUs;
        } else if (nextLoadPositionUs != Long.MAX_VALUE) {
            // When only other children still have positions, the stored preferred position wins if
            // one exists. Example: preferred children all at Long.MIN_VALUE, another child at
            // 7,000,000 and pendingPositionUs 6,000,000 from an earlier call give 6,000,000.
            if (this.pendingPositionUs != -9223372036854775807L) {
                return this.pendingPositionUs;
            }
            return nextLoadPositionUs;
        } else {
            return Long.MIN_VALUE;
        }
    }

    @Override
    public final void seekToUs(long positionUs) {
        // Seeks go through each ForwardingSampleStream wrapper rather than straight to its inner
        // stream.
        for (int i = 0; i < this.loaders.size; i++) {
            ((ForwardingSampleStream) this.loaders.get(i)).seekToUs(positionUs);
        }
    }
}
