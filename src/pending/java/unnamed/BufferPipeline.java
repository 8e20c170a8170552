/*
 * Chains a fixed list of codec steps into a byte-buffer pipeline in which only the steps that
 * report themselves active take part. process carries a format through every step; prepare records
 * the active steps and their output buffers. After that, queueInput and getOutput push bytes
 * through them with drain, and queueEndOfStream flushes the first active step so that the end
 * moves down the chain until isEnded reports true. reset returns every step to the default
 * listener and clears the active set, so prepare has to run again before data flows.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BufferPipeline {
    /**
     * Steps that were active at the last prepare, in list order; outputs holds one buffer per
     * entry at the same index.
     */
    public final ArrayList<NativeCodec> activeSteps;
    /**
     * Set once end of stream is queued; later input is ignored until prepare or reset clears it.
     */
    public boolean ended;
    public ByteBuffer[] outputs;
    public final zj1 steps;

    public BufferPipeline(zj1 steps) {
        this.steps = steps;
        this.activeSteps = new ArrayList();
        this.outputs = new ByteBuffer[0];
        Frame unset = Frame.NOT_SET;
        this.ended = false;
    }

    public int lastIndex() {
        // Index of the last active step's buffer, or -1 when there are none, which makes every
        // loop over outputs run zero times.
        return this.outputs.length - 1;
    }

    public Frame process(Frame format) throws UnhandledFormatException {
        // NOT_SET input is rejected before any step sees it.
        if (format.equals(Frame.NOT_SET)) {
            throw new UnhandledFormatException(format);
        } else {
            for (int index = 0; index < this.steps.size(); ++index) {
                NativeCodec step = (NativeCodec)this.steps.get(index);
                // Every step is asked, but only an active step's result replaces the format; e.g.
                // with A active and B inactive, the result is A's output format.
                Frame output = step.decode(format);
                if (step.isFull()) {
                    // An active step must produce a concrete format; NOT_SET here fails the state
                    // check.
                    Checks.checkState(!output.equals(Frame.NOT_SET));
                    format = output;
                }
            }

            return format;
        }
    }

    public void prepare(OutputListener listener) {
        this.activeSteps.clear();
        this.ended = false;

        for (int index = 0; index < this.steps.size(); ++index) {
            NativeCodec step = (NativeCodec)this.steps.get(index);
            // Every step gets the current listener, active or not; only active steps then wrap it.
            step.setOutputListener(listener);
            if (step.isFull()) {
                // Active steps see the listener with its position passed through the step.
                FrameReader3 reader = new FrameReader3(0);
                long position = reader.position = listener.position;
                reader.input = listener.input;
                reader.state = listener.state;
                reader.position = step.passThrough(position);
                // Reassigning listener hands each later step the wrapped one, so the position has
                // passed through every earlier active step in turn.
                listener = reader.wrap();
                this.activeSteps.add(step);
            }
        }

        // The buffers are gathered after the loop so outputs lines up index for index with
        // activeSteps.
        this.outputs = new ByteBuffer[this.activeSteps.size()];

        for (int index = 0; index <= this.lastIndex(); ++index) {
            this.outputs[index] = this.activeSteps.get(index).getOutputBuffer();
        }

    }

    public void queueInput(ByteBuffer input) {
        // With no active steps, or after end of stream, input is left unconsumed.
        if (this.hasActiveSteps()) {
            if (!this.ended) {
                this.drain(input);
            }

        }
    }

    public void queueEndOfStream() {
        if (this.hasActiveSteps()) {
            if (!this.ended) {
                this.ended = true;
                // Only the first active step is flushed; drain carries the end on to each later
                // step once the step before it is ready and its output is drained.
                this.activeSteps.get(0).flush();
            }

        }
    }

    public ByteBuffer getOutput() {
        if (!this.hasActiveSteps()) {
            // With no active steps the pipeline produces no bytes.
            return NativeCodec.EMPTY_BUFFER;
        } else {
            ByteBuffer output = this.outputs[this.lastIndex()];
            // An empty final buffer triggers one drain with no new input, so data still held in
            // earlier steps can reach the end.
            if (!output.hasRemaining()) {
                this.drain(NativeCodec.EMPTY_BUFFER);
                output = this.outputs[this.lastIndex()];
            }

            return output;
        }
    }

    public boolean isEnded() {
        boolean result;
        if (this.ended) {
            // The result is true only when end of stream was queued, the last active step reports
            // ready and its output buffer is empty; pending bytes keep it false.
            if (!this.activeSteps.get(this.lastIndex()).isReady()) {
                result = true;
            } else {
                result = false;
            }

            if (!result && !this.outputs[this.lastIndex()].hasRemaining()) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public void reset() {
        int index = 0;

        while(true) {
            // Every step is reset, not only the active ones, and each goes back to the default
            // listener.
            while(index < this.steps.size()) {
                NativeCodec step = (NativeCodec)this.steps.get(index);
                step.setOutputListener(OutputListener.DEFAULT);
                step.reset();
                ++index;
            }

            this.activeSteps.clear();
            this.outputs = new ByteBuffer[0];
            Frame unset = Frame.NOT_SET;
            this.ended = false;
            return;
        }
    }

    // Feeds data through the active steps until no step consumes or produces anything more.
    public void drain(ByteBuffer input) {
        boolean progressed = true;

        while (progressed) {
            progressed = false;

            // A step is served only when its output buffer is empty, so unread output holds that
            // step back until the next stage or getOutput takes it.
            for (int index = 0; index <= this.lastIndex(); ++index) {
                if (!this.outputs[index].hasRemaining()) {
                    NativeCodec step = this.activeSteps.get(index);
                    // A ready step has finished; once its output is drained, the next step is
                    // flushed so end of stream moves one stage down.
                    if (step.isReady()) {
                        if (!this.outputs[index].hasRemaining() && index < this.lastIndex()) {
                            this.activeSteps.get(index + 1).flush();
                        }
                    } else {
                        ByteBuffer source;
                        // Each later step reads the previous step's buffer; the first reads the
                        // caller's input, or EMPTY_BUFFER once that is used up.
                        if (index > 0) {
                            source = this.outputs[index - 1];
                        } else if (input.hasRemaining()) {
                            source = input;
                        } else {
                            source = NativeCodec.EMPTY_BUFFER;
                        }

                        long before = source.remaining();
                        step.setInputBuffer(source);
                        this.outputs[index] = step.getOutputBuffer();
                        // Progress means bytes were consumed or output appeared; e.g. a step that
                        // takes 0 of 100 bytes and emits nothing does not keep the loop going.
                        progressed |= before - source.remaining() > 0L || this.outputs[index].hasRemaining();
                    }
                }
            }
        }
    }

    public boolean hasActiveSteps() {
        return !this.activeSteps.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = true;
        if (this == other) {
            return true;
        } else if (!(other instanceof BufferPipeline)) {
            return false;
        } else {
            zj1 otherSteps = ((BufferPipeline)other).steps;
            if (this.steps.size() != otherSteps.size()) {
                return false;
            } else {
                int index = 0;

                while(true) {
                    if (index >= this.steps.size()) {
                        return equal;
                    }

                    // Steps are compared by identity, so two pipelines are equal only when they
                    // hold the very same step objects in the same order.
                    if (this.steps.get(index) != otherSteps.get(index)) {
                        equal = false;
                        return equal;
                    }

                    ++index;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return this.steps.hashCode();
    }
}
