/*
 * Splits an audio elementary stream into frames for a TrackOutput, in one of two modes that state
 * fixes at construction. Each consume call runs a three-step machine in substate. It scans for a
 * two-byte sync pattern, then collects a fixed-size header into scratchBuffer: 128 bytes when
 * state is 0, 16 otherwise. It parses that header through bitArray into a ChunkInfo format and a
 * frame size, then copies the rest of the frame and emits it as one sample at timeUs. createTracks
 * must run before consume, packetStarted supplies timestamps, and seek sends the machine back to
 * sync search.
 */
package unnamed;

import java.util.Objects;

public final class Ac3AudioReader implements ElementaryStreamReader {
	/**
	 * Bytes of the current frame handled so far, header included; it is set to 2 after sync and
	 * keeps counting through the payload.
	 */
	public int bytesRead;
	public ChunkInfo format;
	public boolean foundSync;
	public final BitReader bitArray;
	public String trackId;
	public final String language;
	public final int selectionFlags;
	public final String label;
	/**
	 * Built from bitArray's buffer; header bytes are read into scratch.data and then parsed
	 * through bitArray.
	 */
	public final ParsableByteArray scratchBuffer;
	public int frameSize;
	public long sampleDurationUs;
	/**
	 * 0 selects the 128-byte header path, which looks for sync bytes 11 then 119 and yields
	 * audio/ac3 or audio/eac3. Any other value selects the 16-byte path, which looks for 172 then
	 * 64 or 65 and yields audio/ac4.
	 */
	public int state;
	public long timeUs;
	public TrackOutput output;
	/**
	 * 0 means searching for sync, 1 means collecting the header, and 2 means copying the frame
	 * payload.
	 */
	public int substate;

	/**
	 * i2 becomes state; the one-argument constructor passes 0, so only a caller passing 1 (or
	 * another nonzero value) gets the 16-byte buffers.
	 */
	public Ac3AudioReader(String str, int i, String str2, int i2) {
		this.state = i2;
		switch (state) {
			// The buffer sizes must match the header lengths that consume reads for the same
			// state, which are 16 here and 128 in the default branch.
			case 1:
				this.bitArray = new BitReader(new byte[16], 16);
				this.scratchBuffer = new ParsableByteArray(this.bitArray.buffer);
				this.substate = 0;
				this.bytesRead = 0;
				this.foundSync = false;
				// This value marks "no packet time yet"; packetStarted replaces it.
				this.timeUs = -9223372036854775807L;
				this.language = str;
				this.selectionFlags = i;
				this.label = str2;
				return;
			default:
				this.bitArray = new BitReader(new byte[128], 128);
				this.scratchBuffer = new ParsableByteArray(this.bitArray.buffer);
				this.substate = 0;
				this.timeUs = -9223372036854775807L;
				this.language = str;
				this.selectionFlags = i;
				this.label = str2;
				return;
		}
	}

	/**
	 * Only a label is given, with no language and no selection flags, and state 0.
	 */
	public Ac3AudioReader(String str) {
		this(null, 0, str, 0);
	}

	@Override // unnamed.ElementaryStreamReader
	public final void consume(ParsableByteArray parsableByteArray) {
		// Both branches share one structure and differ only in header size, sync bytes and header
		// parser.
		switch (state) {
			case 0:
				// getClass works as a null check, so consume before createTracks throws
				// NullPointerException.
				output.getClass();
				while (parsableByteArray.bytesLeft() > 0) {
					int currentState = substate;
					ParsableByteArray scratch = scratchBuffer;
					boolean hasTime = true;
					if (currentState != 0) {
						if (currentState != 1) {
							if (currentState != 2) {
								continue;
							} else {
								// bytesRead still holds the header length here, so this copies
								// exactly the rest of the frame. For example, with frameSize 1536
								// and 128 bytes read, up to 1408 more bytes are copied.
								int bytesToRead = Math.min(parsableByteArray.bytesLeft(), frameSize - bytesRead);
								output.writeBuffer(bytesToRead, parsableByteArray);
								bytesRead += bytesToRead;
								if (bytesRead == frameSize) {
									// A frame may only be emitted after packetStarted has supplied
									// a time; otherwise checkState receives false.
									if (timeUs == -9223372036854775807L) {
										hasTime = false;
									}
									Checks.checkState(hasTime);
									output.sendSample(timeUs, 1, frameSize, 0, null);
									// Consecutive frames in a packet get times spaced by one frame
									// duration, for example t, t+32000, t+64000 microseconds.
									timeUs += sampleDurationUs;
									substate = 0;
								}
							}
						} else {
							byte[] scratchData = scratch.data;
							// The header can span several consume calls; bytesRead remembers how
							// much has been collected.
							int headerBytesToRead = Math.min(parsableByteArray.bytesLeft(), 128 - bytesRead);
							parsableByteArray.readBytes(bytesRead, headerBytesToRead, scratchData);
							int newBytesRead = bytesRead + headerBytesToRead;
							bytesRead = newBytesRead;
							if (newBytesRead == 128) {
								BitReader bitReader = bitArray;
								// Parsing starts at bit 0 of the header, which includes the two
								// sync bytes stored earlier.
								bitReader.seekToBit(0);
								int[] channelCounts = Ac3Tables.channelCounts;
								int[] sampleRates = Ac3Tables.sampleRates;
								int position = bitReader.getPosition();
								bitReader.skipBits(40);
								// E-AC-3 streams carry a bitstream id above 10
								boolean isEac3 = bitReader.readBits(5) > 10;
								// Goes back after peeking at the id, so both parsers read from the
								// frame start.
								bitReader.seekToBit(position);
								int syncFrameSize;
								int sampleRate;
								int sampleCount;
								int channelCount;
								String mimeType;
								int bitrate;
								if (isEac3) {
									bitReader.skipBits(16);
									int readBits = bitReader.readBits(2);
									// Maps raw values 0, 1 and 2 to themselves and 3 to -1.
									int streamType = readBits != 0 ? readBits != 1 ? readBits != 2 ? -1 : 2 : 1 : 0;
									bitReader.skipBits(3);
									// Calculated as (raw + 1) * 2; a raw 11-bit value of 767 gives
									// 1536 bytes.
									syncFrameSize = (bitReader.readBits(11) + 1) * 2;
									int sampleRateCode = bitReader.readBits(2);
									int numBlocks;
									int numBlocksCode;
									// Code 3 takes the rate from the reduced table and fixes the
									// frame at 6 blocks, and numBlocksCode is set to 3 so later
									// checks treat it that way.
									if (sampleRateCode == 3) {
										sampleRate = Ac3Tables.reducedSampleRates[bitReader.readBits(2)];
										numBlocksCode = 3;
										numBlocks = 6;
									} else {
										numBlocksCode = bitReader.readBits(2);
										numBlocks = Ac3Tables.blocksPerFrame[numBlocksCode];
										sampleRate = sampleRates[sampleRateCode];
									}
									// Each block holds 256 samples, so 6 blocks give 1536.
									sampleCount = numBlocks * 256;
									// For example, 1536 bytes at 48000 Hz with 6 blocks gives
									// 1536*48000/192 = 384000.
									bitrate = syncFrameSize * sampleRate / (numBlocks * 32);
									int channelMode = bitReader.readBits(3);
									int lfeOn = bitReader.readBoolean() ? 1 : 0;
									// The LFE flag adds one channel to the table count for
									// channelMode.
									channelCount = channelCounts[channelMode] + lfeOn;
									bitReader.skipBits(10);
									if (bitReader.readBoolean()) {
										bitReader.skipBits(8);
									}
									if (channelMode == 0) {
										bitReader.skipBits(5);
										if (bitReader.readBoolean()) {
											bitReader.skipBits(8);
										}
									}
									if (streamType == 1 && bitReader.readBoolean()) {
										bitReader.skipBits(16);
									}
									// The fields that follow are only skipped; channelMode, lfeOn,
									// streamType and numBlocksCode decide their widths, so the
									// reader reaches the trailing flags at the right bit.
									if (bitReader.readBoolean()) {
										if (channelMode > 2) {
											bitReader.skipBits(2);
										}
										if ((channelMode & 1) != 0 && channelMode > 2) {
											bitReader.skipBits(6);
										}
										if ((channelMode & 4) != 0) {
											bitReader.skipBits(6);
										}
										if (lfeOn != 0 && bitReader.readBoolean()) {
											bitReader.skipBits(5);
										}
										if (streamType == 0) {
											if (bitReader.readBoolean()) {
												bitReader.skipBits(6);
											}
											if (channelMode == 0 && bitReader.readBoolean()) {
												bitReader.skipBits(6);
											}
											if (bitReader.readBoolean()) {
												bitReader.skipBits(6);
											}
											// Type 1 skips 5 bits and type 2 skips 12; type 3
											// reads a size, skips the optional fields, then skips
											// (mixDataSize + 2) bytes.
											int mixType = bitReader.readBits(2);
											if (mixType == 1) {
												bitReader.skipBits(5);
											} else if (mixType == 2) {
												bitReader.skipBits(12);
											} else if (mixType == 3) {
												int mixDataSize = bitReader.readBits(5);
												if (bitReader.readBoolean()) {
													bitReader.skipBits(5);
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														bitReader.skipBits(4);
													}
													if (bitReader.readBoolean()) {
														if (bitReader.readBoolean()) {
															bitReader.skipBits(4);
														}
														if (bitReader.readBoolean()) {
															bitReader.skipBits(4);
														}
													}
												}
												if (bitReader.readBoolean()) {
													bitReader.skipBits(5);
													if (bitReader.readBoolean()) {
														bitReader.skipBits(7);
														if (bitReader.readBoolean()) {
															bitReader.skipBits(8);
														}
													}
												}
												// For example, mixDataSize 3 skips 40 bits;
												// alignToByte then moves to the next byte boundary.
												bitReader.skipBits((mixDataSize + 2) * 8);
												bitReader.alignToByte();
											}
											if (channelMode < 2) {
												if (bitReader.readBoolean()) {
													bitReader.skipBits(14);
												}
												if (channelMode == 0 && bitReader.readBoolean()) {
													bitReader.skipBits(14);
												}
											}
											if (bitReader.readBoolean()) {
												// Code 0 has a single 5-bit field; other codes have
												// one optional field per block.
												if (numBlocksCode == 0) {
													bitReader.skipBits(5);
												} else {
													for (int block = 0; block < numBlocks; block++) {
														if (bitReader.readBoolean()) {
															bitReader.skipBits(5);
														}
													}
												}
											}
										}
									}
									if (bitReader.readBoolean()) {
										bitReader.skipBits(5);
										if (channelMode == 2) {
											bitReader.skipBits(4);
										}
										if (channelMode >= 6) {
											bitReader.skipBits(2);
										}
										if (bitReader.readBoolean()) {
											bitReader.skipBits(8);
										}
										if (channelMode == 0 && bitReader.readBoolean()) {
											bitReader.skipBits(8);
										}
										if (sampleRateCode < 3) {
											bitReader.advanceBit();
										}
									}
									// This flag bit is skipped for stream type 0 unless
									// numBlocksCode is 3.
									if (streamType == 0 && numBlocksCode != 3) {
										bitReader.advanceBit();
									}
									if (streamType == 2 && (numBlocksCode == 3 || bitReader.readBoolean())) {
										bitReader.skipBits(6);
									}
									// The checks short-circuit: audio/eac3-joc is chosen only when
									// the flag is set, the 6-bit value is 1 and the 8-bit value is
									// 1. Any other case is plain audio/eac3.
									if (bitReader.readBoolean() && bitReader.readBits(6) == 1 && bitReader.readBits(8) == 1) {
										mimeType = "audio/eac3-joc";
									} else {
										mimeType = "audio/eac3";
									}
								} else {
									bitReader.skipBits(32);
									int sampleRateCode = bitReader.readBits(2);
									// Sample-rate code 3 gives no mime type here and a sampleRate
									// of -1 below.
									mimeType = sampleRateCode == 3 ? null : "audio/ac3";
									int frameSizeCode = bitReader.readBits(6);
									// frameSizeCode 20, for example, reads entry 10 of
									// Ac3Tables.bitrates, which is then multiplied by 1000.
									bitrate = Ac3Tables.bitrates[frameSizeCode / 2] * 1000;
									syncFrameSize = Ac3Tables.syncframeSize(sampleRateCode, frameSizeCode);
									bitReader.skipBits(8);
									int channelMode = bitReader.readBits(3);
									if ((channelMode & 1) != 0 && channelMode != 1) {
										bitReader.skipBits(2);
									}
									if ((channelMode & 4) != 0) {
										bitReader.skipBits(2);
									}
									if (channelMode == 2) {
										bitReader.skipBits(2);
									}
									sampleRate = sampleRateCode < 3 ? sampleRates[sampleRateCode] : -1;
									int lfeOn = bitReader.readBoolean() ? 1 : 0;
									channelCount = channelCounts[channelMode] + lfeOn;
									// This path always reports 1536 samples per frame.
									sampleCount = 1536;
								}
								ChunkInfo currentFormat = this.format;
								// The format is rebuilt and sent to output only when the channel
								// count, sample rate or mime type differs from the last one, so
								// repeated frames do not call setFormat again.
								if (currentFormat == null || channelCount != currentFormat.channelCount
										|| sampleRate != currentFormat.sampleRate
										|| !Objects.equals(mimeType, currentFormat.sampleMimeType)) {
									FormatBuilder formatBuilder = new FormatBuilder();
									formatBuilder.id = this.trackId;
									formatBuilder.sampleMimeType = LanguageCodes.normalize(this.label);
									formatBuilder.description = LanguageCodes.normalize(mimeType);
									formatBuilder.tileCountVertical = channelCount;
									formatBuilder.audioSessionId = sampleRate;
									formatBuilder.language = this.language;
									formatBuilder.selectionFlags = this.selectionFlags;
									formatBuilder.height = bitrate;
									// width receives the bitrate only for audio/ac3; E-AC-3
									// formats set height alone.
									if ("audio/ac3".equals(mimeType)) {
										formatBuilder.width = bitrate;
									}
									ChunkInfo newFormat = new ChunkInfo(formatBuilder);
									this.format = newFormat;
									output.setFormat(newFormat);
								}
								frameSize = syncFrameSize;
								// For example, 1536 samples at a format sampleRate of 48000 gives
								// 32000 microseconds; a sampleRate of 0 would throw
								// ArithmeticException.
								sampleDurationUs = sampleCount * 1000000L / this.format.sampleRate;
								scratch.setPosition(0);
								// The header goes out first, and because bytesRead stays at 128 it
								// counts toward frameSize.
								output.writeBuffer(128, scratch);
								substate = 2;
							}
						}
					} else {
						while (parsableByteArray.bytesLeft() > 0) {
							if (!foundSync) {
								// Outside a match, only byte 11 can start the pattern.
								foundSync = parsableByteArray.readUnsignedByte() == 11;
							} else {
								int value = parsableByteArray.readUnsignedByte();
								// Finding 119 starts a header whose first two bytes are already
								// known, so they are stored and bytesRead starts at 2.
								if (value == 119) {
									foundSync = false;
									substate = 1;
									byte[] scratchData = scratch.data;
									scratchData[0] = 11;
									scratchData[1] = 119;
									bytesRead = 2;
									break;
								}
								// A repeated 11 keeps the match open, so the sequence 11, 11, 119
								// still syncs.
								foundSync = value == 11;
							}
						}
					}
				}
				return;
			default:
				output.getClass();
				// The 16-byte path follows the same three steps, with a different sync pattern and
				// header parser.
				while (parsableByteArray.bytesLeft() > 0) {
					int currentState = substate;
					ParsableByteArray scratch = scratchBuffer;
					boolean hasTime = true;
					if (currentState != 0) {
						if (currentState != 1) {
							if (currentState != 2) {
								continue;
							} else {
								int bytesToRead = Math.min(parsableByteArray.bytesLeft(), frameSize - bytesRead);
								output.writeBuffer(bytesToRead, parsableByteArray);
								bytesRead += bytesToRead;
								if (bytesRead == frameSize) {
									if (timeUs == -9223372036854775807L) {
										hasTime = false;
									}
									Checks.checkState(hasTime);
									output.sendSample(timeUs, 1, frameSize, 0, null);
									timeUs += sampleDurationUs;
									substate = 0;
								}
							}
						} else {
							byte[] scratchData = scratch.data;
							// For example, if a packet ends after 10 header bytes, the next
							// consume call reads the missing 6.
							int headerBytesToRead = Math.min(parsableByteArray.bytesLeft(), 16 - bytesRead);
							parsableByteArray.readBytes(bytesRead, headerBytesToRead, scratchData);
							int newBytesRead = bytesRead + headerBytesToRead;
							bytesRead = newBytesRead;
							if (newBytesRead == 16) {
								BitReader bitReader2 = bitArray;
								bitReader2.seekToBit(0);
								// The parsed header supplies sampleRate, frameSize and sampleCount
								// for the frame.
								Ac4Header parseAdtsHeader = MediaUtils.parseAdtsHeader(bitReader2);
								int headerSampleRate = parseAdtsHeader.sampleRate;
								// This path always reports 2 channels and audio/ac4, so only a
								// change in sample rate rebuilds the format.
								if (format == null || 2 != format.channelCount || headerSampleRate != format.sampleRate
										|| !"audio/ac4".equals(format.sampleMimeType)) {
									FormatBuilder formatBuilder3 = new FormatBuilder();
									formatBuilder3.id = this.trackId;
									formatBuilder3.sampleMimeType = LanguageCodes.normalize(this.label);
									formatBuilder3.description = LanguageCodes.normalize("audio/ac4");
									formatBuilder3.tileCountVertical = 2;
									formatBuilder3.audioSessionId = headerSampleRate;
									formatBuilder3.language = this.language;
									formatBuilder3.selectionFlags = this.selectionFlags;
									ChunkInfo chunkInfo = new ChunkInfo(formatBuilder3);
									this.format = chunkInfo;
									output.setFormat(chunkInfo);
								}
								// frameSize comes from the header, and the 16 header bytes count
								// toward it.
								frameSize = parseAdtsHeader.frameSize;
								sampleDurationUs = (parseAdtsHeader.sampleCount * 1000000L) / this.format.sampleRate;
								scratch.setPosition(0);
								output.writeBuffer(16, scratch);
								substate = 2;
							}
						}
					} else {
						while (parsableByteArray.bytesLeft() > 0) {
							if (!foundSync) {
								// Outside a match, only byte 172 can start the pattern.
								foundSync = parsableByteArray.readUnsignedByte() == 172;
							} else {
								int value = parsableByteArray.readUnsignedByte();
								// A repeated 172 keeps the match open; 64 or 65 completes it, and
								// 65 sets hasCrc.
								foundSync = value == 172;
								if (value == 64 || value == 65) {
									int hasCrc = value == 65 ? 1 : 0;
									substate = 1;
									byte[] scratchData = scratch.data;
									// -84 is 172 as a signed byte (172 - 256).
									scratchData[0] = -84;
									scratchData[1] = (byte) (hasCrc != 0 ? 65 : 64);
									bytesRead = 2;
									break;
								}
							}
						}
					}
				}
				return;
		}
	}

	/**
	 * Both branches reset the same fields: back to sync search, no partial frame and no time, so
	 * old bytes are not joined to new data.
	 */
	@Override
	public final void seek() {
		switch (state) {
			case 0:
				substate = 0;
				bytesRead = 0;
				foundSync = false;
				timeUs = -9223372036854775807L;
				return;
			default:
				substate = 0;
				bytesRead = 0;
				foundSync = false;
				timeUs = -9223372036854775807L;
				return;
		}
	}

	/**
	 * Stores the packet's time for the next emitted frame; the int argument is not used.
	 */
	@Override
	public final void packetStarted(int i, long j) {
		switch (state) {
			case 0:
				timeUs = j;
				return;
			default:
				timeUs = j;
				return;
		}
	}

	/**
	 * Both branches take trackId from jsonStreamReader.buffer and create the output track from its
	 * token with type 1. Each read is preceded by checkIdGenerated.
	 */
	@Override // unnamed.ElementaryStreamReader
	public final void createTracks(ChannelProvider channelProvider, JsonStreamReader jsonStreamReader) {
		switch (state) {
			case 0:
				jsonStreamReader.generateNewId2();
				jsonStreamReader.checkIdGenerated();
				this.trackId = (String) jsonStreamReader.buffer;
				jsonStreamReader.checkIdGenerated();
				this.output = channelProvider.createTrack(jsonStreamReader.token, 1);
				return;
			default:
				jsonStreamReader.generateNewId2();
				jsonStreamReader.checkIdGenerated();
				this.trackId = (String) jsonStreamReader.buffer;
				jsonStreamReader.checkIdGenerated();
				this.output = channelProvider.createTrack(jsonStreamReader.token, 1);
				return;
		}
	}
}
