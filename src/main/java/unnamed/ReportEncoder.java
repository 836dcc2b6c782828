/*
 * Serializes crash session data as protocol buffer fields through ProtoWriter. Most public write
 * methods emit one nested message: a length-delimited tag (wire type 2), the byte length as a
 * varint, then the fields. Because the length goes out before the contents, each nested message is
 * sized first, either inline or through a compute*Size method that adds up exactly the fields its
 * writer emits. Any field added to or dropped from a writer must also be changed in its size sum,
 * or every byte after it is read at the wrong offset.
 */
package unnamed;

import android.app.ActivityManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class ReportEncoder {
    /**
     * Constant written as field 8 of the app data whenever a development platform is given.
     */
    private static final ByteString unityString = ByteString.copyFromUtf8("Unity");
    /**
     * Fills both string fields of the fixed block that writeEvent writes after the exception
     * chain; computeEmptySize sizes that block.
     */
    private static final ByteString zeroString = ByteString.copyFromUtf8("0");

    ReportEncoder() {
    }

    /**
     * Three fields written flat, with no enclosing message, so no length has to be computed first.
     */
    public static void writeSessionInfo(ProtoWriter protoWriter, String sessionFile, String sessionID, long startedAt) throws IOException {
        protoWriter.writeBytes(1, ByteString.copyFromUtf8(sessionID));
        protoWriter.writeBytes(2, ByteString.copyFromUtf8(sessionFile));
        protoWriter.writeUInt64(3, startedAt);
    }

    /**
     * Nests everything under field 7, with versionCode wrapped one level deeper in its own field 5
     * message. Only developmentPlatform is checked for null; when it is present, both the constant
     * Unity string in field 8 and the platform in field 9 are added.
     */
    public static void writeAppData(ProtoWriter writer, String appIdentifier, String versionCode, String versionName, String installUuid, String deliveryMechanism, int developmentPlatformProvider, String developmentPlatform) throws IOException {
        ByteString byteString = ByteString.copyFromUtf8(appIdentifier);
        ByteString byteString2 = ByteString.copyFromUtf8(versionCode);
        ByteString byteString3 = ByteString.copyFromUtf8(versionName);
        ByteString byteString4 = ByteString.copyFromUtf8(installUuid);
        ByteString byteString5 = ByteString.copyFromUtf8(deliveryMechanism);
        ByteString byteString6 = (developmentPlatform != null ? ByteString.copyFromUtf8(developmentPlatform) : null);
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, byteString);
        expectedSize += ProtoWriter.computeBytesSize(2, byteString3);
        expectedSize += ProtoWriter.computeBytesSize(3, byteString4);
        // Body size of the inner field 5 message, which holds only versionCode as its field 1; the
        // next line adds that message's tag and length varint, the same way every nested message
        // in this class is counted.
        int computeBytesSize = ProtoWriter.computeBytesSize(1, byteString2) + 0;
        expectedSize += ProtoWriter.computeTagSize(5) + ProtoWriter.computeRawVarint32Size(computeBytesSize) + computeBytesSize;
        expectedSize += ProtoWriter.computeBytesSize(6, byteString5);
        if (byteString6 != null) {
            expectedSize += ProtoWriter.computeBytesSize(8, unityString);
            expectedSize += ProtoWriter.computeBytesSize(9, byteString6);
        }
        expectedSize += ProtoWriter.computeEnumSize(10, developmentPlatformProvider);
        // Wire type 2 marks field 7 as length-delimited; expectedSize must cover every write
        // below, including the nested field 5 block.
        writer.writeTag(7, 2);
        writer.writeRawVarint32(expectedSize);
        writer.writeBytes(1, byteString);
        writer.writeBytes(2, byteString3);
        writer.writeBytes(3, byteString4);
        writer.writeTag(5, 2);
        // Recomputed here, this inner length equals the value already added into expectedSize.
        writer.writeRawVarint32(ProtoWriter.computeBytesSize(1, byteString2) + 0);
        writer.writeBytes(1, byteString2);
        writer.writeBytes(6, byteString5);
        if (byteString6 != null) {
            writer.writeBytes(8, unityString);
            writer.writeBytes(9, byteString6);
        }
        writer.writeInt32(10, developmentPlatformProvider);
    }

    public static void writeOsData(ProtoWriter writer, String osRelease, String osCodeName, boolean isRooted) throws IOException {
        ByteString byteString = ByteString.copyFromUtf8(osRelease);
        ByteString byteString2 = ByteString.copyFromUtf8(osCodeName);
        // Field 1 always carries the fixed value 3. The bool in field 4 is added to this sum at
        // the length write below, not here.
        int expectedSize = 0 + ProtoWriter.computeEnumSize(1, 3);
        expectedSize += ProtoWriter.computeBytesSize(2, byteString);
        expectedSize += ProtoWriter.computeBytesSize(3, byteString2);
        writer.writeTag(8, 2);
        writer.writeRawVarint32(expectedSize + ProtoWriter.computeBoolSize(4));
        writer.writeInt32(1, 3);
        writer.writeBytes(2, byteString);
        writer.writeBytes(3, byteString2);
        writer.writeBool(4, isRooted);
    }

    public static void writeDeviceData(ProtoWriter writer, int arch, String model, int availableProcessors, long totalRam, long diskUsed, boolean inEmulator, Map<CustomAttributeKey, String> customAttributes, int orientation, String manufacturer, String buildId) throws IOException {
        // model, buildId and manufacturer may be null; toByteString then returns null, and both
        // the size sum and the writes leave that field out.
        ByteString modelBytes = toByteString(model);
        ByteString buildIdBytes = toByteString(buildId);
        ByteString manufacturerBytes = toByteString(manufacturer);
        int expectedSize = 0 + ProtoWriter.computeEnumSize(3, arch);
        expectedSize += modelBytes == null ? 0 : ProtoWriter.computeBytesSize(4, modelBytes);
        expectedSize += ProtoWriter.computeInt32Size(5, availableProcessors);
        expectedSize += ProtoWriter.computeUInt64Size(6, totalRam);
        expectedSize += ProtoWriter.computeUInt64Size(7, diskUsed);
        expectedSize += ProtoWriter.computeBoolSize(10);
        // The attribute map is walked twice, once here for sizes and once for writing, so it must
        // not change between the two passes; a null map adds nothing.
        if (customAttributes != null) {
            for (Map.Entry<CustomAttributeKey, String> customAttribute : customAttributes.entrySet()) {
                int computeCustomAttributeSize = computeCustomAttributeSize(customAttribute.getKey(), customAttribute.getValue());
                // Each attribute becomes its own nested field 11 message: tag, length varint, then
                // the key id as field 1 and the value as field 2, as computeCustomAttributeSize
                // counts them.
                expectedSize += ProtoWriter.computeTagSize(11) + ProtoWriter.computeRawVarint32Size(computeCustomAttributeSize) + computeCustomAttributeSize;
            }
        }
        expectedSize += ProtoWriter.computeInt32Size(12, orientation);
        expectedSize += manufacturerBytes == null ? 0 : ProtoWriter.computeBytesSize(13, manufacturerBytes);
        expectedSize += buildIdBytes == null ? 0 : ProtoWriter.computeBytesSize(14, buildIdBytes);
        // Field 9 opens the device message, and its length is the whole sum above.
        writer.writeTag(9, 2);
        writer.writeRawVarint32(expectedSize);
        writer.writeInt32(3, arch);
        if (modelBytes != null) {
            writer.writeBytes(4, modelBytes);
        }
        writer.writeUInt32(5, availableProcessors);
        writer.writeUInt64(6, totalRam);
        writer.writeUInt64(7, diskUsed);
        writer.writeBool(10, inEmulator);
        if (customAttributes != null) {
            for (Map.Entry<CustomAttributeKey, String> customAttribute2 : customAttributes.entrySet()) {
                writer.writeTag(11, 2);
                writer.writeRawVarint32(computeCustomAttributeSize(customAttribute2.getKey(), customAttribute2.getValue()));
                writer.writeInt32(1, customAttribute2.getKey().id);
                writer.writeBytes(2, ByteString.copyFromUtf8(customAttribute2.getValue()));
            }
        }
        writer.writeUInt32(12, orientation);
        if (manufacturerBytes != null) {
            writer.writeBytes(13, manufacturerBytes);
        }
        if (buildIdBytes != null) {
            writer.writeBytes(14, buildIdBytes);
        }
    }

    public static void writeUserData(ProtoWriter writer, String id, String userName, String email) throws IOException {
        // A null id is written as an empty string, so field 1 is always present; a null userName
        // or email leaves its field out of both the size and the writes.
        ByteString idBytes = ByteString.copyFromUtf8(id == null ? "" : id);
        ByteString userNameBytes = toByteString(userName);
        ByteString emailBytes = toByteString(email);
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, idBytes);
        expectedSize += userName != null ? ProtoWriter.computeBytesSize(2, userNameBytes) : 0;
        int expectedSize2 = expectedSize + (email != null ? ProtoWriter.computeBytesSize(3, emailBytes) : 0);
        writer.writeTag(6, 2);
        writer.writeRawVarint32(expectedSize2);
        writer.writeBytes(1, idBytes);
        if (userName != null) {
            writer.writeBytes(2, userNameBytes);
        }
        if (email != null) {
            writer.writeBytes(3, emailBytes);
        }
    }

    /**
     * threadList and threadStacks run in parallel: for every i below threadList.length,
     * threadStacks.get(i) must hold the frames of threadList[i].
     */
    public static void writeEvent(ProtoWriter writer, long eventTimestampSeconds, String sessionFile, ThrowableSnapshot exception, Thread crashedThread, StackTraceElement[] exceptionStack, Thread[] threadList, List<StackTraceElement[]> threadStacks, Map<String, String> customAttributes, ReportContext deviceAppInfo, ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation, String sessionID, String unityVersion, Float batteryLevel, int batteryVelocity, boolean proximityEnabled, long usedRamBytes, long diskUsedBytes) throws IOException {
        ByteString sessionIDBytes = ByteString.copyFromUtf8(sessionID);
        // Dashes are removed from the Unity version, so "a-b" becomes "ab"; a null version leaves
        // header field 4 out.
        ByteString unityVersionBytes = unityVersion == null ? null : ByteString.copyFromUtf8(unityVersion.replace("-", ""));
        ByteString identifier = deviceAppInfo.identifiable.getIdentifier();
        // A null identifier is only logged; field 6 is then left out of both the size and the
        // output.
        if (identifier == null) {
            Fabric.getLogger().debug("CrashlyticsCore");
        }
        deviceAppInfo.prepare();
        // The outer field 10 tag goes out first. Its length, summed next, covers the timestamp,
        // the session file, the field 3 execution block, the field 5 device state and the optional
        // field 6 identifier.
        writer.writeTag(10, 2);
        int expectedSize = ProtoWriter.computeUInt64Size(1, eventTimestampSeconds) + 0;
        expectedSize += ProtoWriter.computeBytesSize(2, ByteString.copyFromUtf8(sessionFile));
        // computeEventSize runs again when the field 3 prefix is written below, so every argument
        // must be the same in both calls.
        int computeEventSize = computeEventSize(exception, crashedThread, exceptionStack, threadList, threadStacks, sessionIDBytes, unityVersionBytes, customAttributes, appProcessInfo, orientation);
        expectedSize += ProtoWriter.computeTagSize(3) + ProtoWriter.computeRawVarint32Size(computeEventSize) + computeEventSize;
        int computeDeviceStateSize = computeDeviceStateSize(batteryLevel, batteryVelocity, orientation, usedRamBytes, diskUsedBytes);
        expectedSize += ProtoWriter.computeTagSize(5) + ProtoWriter.computeRawVarint32Size(computeDeviceStateSize) + computeDeviceStateSize;
        if (identifier != null) {
            int computeBytesSize = ProtoWriter.computeBytesSize(1, identifier);
            expectedSize += ProtoWriter.computeTagSize(6) + ProtoWriter.computeRawVarint32Size(computeBytesSize) + computeBytesSize;
        }
        writer.writeRawVarint32(expectedSize);

        writer.writeUInt64(1, eventTimestampSeconds);
        writer.writeBytes(2, ByteString.copyFromUtf8(sessionFile));

        // Field 3 holds the execution data: the field 1 block with threads, exception chain and
        // two fixed blocks, followed by custom attributes, process importance and orientation.
        writer.writeTag(3, 2);
        writer.writeRawVarint32(computeEventSize(exception, crashedThread, exceptionStack, threadList, threadStacks, sessionIDBytes, unityVersionBytes, customAttributes, appProcessInfo, orientation));
        writer.writeTag(1, 2);
        writer.writeRawVarint32(computeThreadsSize(exception, crashedThread, exceptionStack, threadList, threadStacks, sessionIDBytes, unityVersionBytes));
        // The crashed thread goes first, with importance 4 and stackTraceAny true; the other
        // threads follow with 0 and false, the same arguments computeThreadsSize used to size
        // them.
        writeThread(writer, crashedThread, exceptionStack, 4, true);
        for (int i = 0; i < threadList.length; i++) {
            writeThread(writer, threadList[i], threadStacks.get(i), 0, false);
        }
        // Writes the exception chain. The top snapshot is field 2, and each cause follows its
        // parent's frames as a field 6 message. That message lies inside the parent because
        // computeStackSize adds the cause's size to the parent's length.
        ThrowableSnapshot opAction = exception;
        int fieldNumber = 2;
        // Depth counter with the same limit of 8 that computeStackSize uses: a chain of 10
        // snapshots writes the first 8 and puts the remaining 2 in field 7 at the end of the
        // eighth.
        int exceptionCausesCount = 1;
        while (true) {
            writer.writeTag(fieldNumber, 2);
            writer.writeRawVarint32(computeStackSize(opAction, exceptionCausesCount, 8));
            writer.writeBytes(1, ByteString.copyFromUtf8(opAction.className));
            if (opAction.message != null) {
                writer.writeBytes(3, ByteString.copyFromUtf8(opAction.message));
            }
            for (StackTraceElement frame : opAction.stackTrace) {
                writeFrame(writer, 4, frame, true);
            }
            opAction = opAction.cause;
            if (opAction == null) {
                break;
            } else if (exceptionCausesCount < 8) {
                exceptionCausesCount++;
                fieldNumber = 6;
            } else {
                // causes past the depth limit are only counted
                int trimmedExceptionCausesCount = 0;
                while (opAction != null) {
                    opAction = opAction.cause;
                    trimmedExceptionCausesCount++;
                }
                writer.writeUInt32(7, trimmedExceptionCausesCount);
                break;
            }
        }
        // Fixed block of two "0" strings and a zero value, sized by computeEmptySize.
        writer.writeTag(3, 2);
        writer.writeRawVarint32(computeEmptySize());
        writer.writeBytes(1, zeroString);
        writer.writeBytes(2, zeroString);
        writer.writeUInt64(3, 0L);

        // Header block: two zero values, the session ID and the optional Unity version, sized by
        // computeHeaderSize.
        writer.writeTag(4, 2);
        writer.writeRawVarint32(computeHeaderSize(sessionIDBytes, unityVersionBytes));
        writer.writeUInt64(1, 0L);
        writer.writeUInt64(2, 0L);
        writer.writeBytes(3, sessionIDBytes);
        if (unityVersionBytes != null) {
            writer.writeBytes(4, unityVersionBytes);
        }
        // These are written after the field 1 block has closed, so they belong to the field 3
        // message. A null value is written as an empty string, which is how computeKeyValueSize
        // sizes it.
        if (customAttributes != null && !customAttributes.isEmpty()) {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                writer.writeTag(2, 2);
                writer.writeRawVarint32(computeKeyValueSize(entry.getKey(), entry.getValue()));
                writer.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
                writer.writeBytes(2, ByteString.copyFromUtf8(entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        if (appProcessInfo != null) {
            // True when the process importance is not 100, the Android foreground level. Without
            // process info the field is left out, and computeEventSize leaves it out too.
            writer.writeBool(3, appProcessInfo.importance != 100);
        }
        writer.writeUInt32(4, orientation);

        // Device state under field 5, sized by computeDeviceStateSize from the same values; a null
        // battery level drops field 1.
        writer.writeTag(5, 2);
        writer.writeRawVarint32(computeDeviceStateSize(batteryLevel, batteryVelocity, orientation, usedRamBytes, diskUsedBytes));
        if (batteryLevel != null) {
            Float opObj = batteryLevel;
            // fixed32, little-endian
            writer.writeTag(1, 5);
            // The raw bits keep the exact float value, NaN payload included, and the lowest byte
            // goes out first.
            int byteValue = Float.floatToRawIntBits(opObj);
            writer.writeRawByte((byte) (byteValue & 255));
            writer.writeRawByte((byte) ((byteValue >> 8) & 255));
            writer.writeRawByte((byte) ((byteValue >> 16) & 255));
            writer.writeRawByte((byte) ((byteValue >> 24) & 255));
        }
        // Battery velocity is a varint field written by hand from ProtoWriter.encodeInt32, the
        // same encoded value that computeDeviceStateSize sizes.
        writer.writeTag(2, 0);
        writer.writeRawVarint32(ProtoWriter.encodeInt32(batteryVelocity));
        writer.writeBool(3, proximityEnabled);
        writer.writeUInt32(4, orientation);
        writer.writeUInt64(5, usedRamBytes);
        writer.writeUInt64(6, diskUsedBytes);

        if (identifier != null) {
            writer.writeTag(6, 2);
            writer.writeRawVarint32(ProtoWriter.computeBytesSize(1, identifier));
            writer.writeBytes(1, identifier);
        }
    }

    /**
     * Writes one thread as a field 1 message: name, importance, then every frame of the given
     * stack as field 3. The length prefix comes from computeThreadSize with the same arguments.
     */
    private static void writeThread(ProtoWriter writer, Thread thread,
                                    StackTraceElement[] exceptionStack, int importance, boolean stackTraceAny) throws IOException {
        writer.writeTag(1, 2);
        int threadSize = computeThreadSize(thread, exceptionStack, importance, stackTraceAny);
        writer.writeRawVarint32(threadSize);
        writer.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
        writer.writeUInt32(2, importance);
        for (StackTraceElement stackTraceElement : exceptionStack) {
            writeFrame(writer, 3, stackTraceElement, stackTraceAny);
        }
    }

    private static void writeFrame(ProtoWriter writer, int fieldNumber, StackTraceElement element, boolean stackTraceAny) throws IOException {
        writer.writeTag(fieldNumber, 2);
        writer.writeRawVarint32(computeFrameSize(element, stackTraceAny));
        if (element.isNativeMethod()) {
            writer.writeUInt64(1, (long) Math.max(element.getLineNumber(), 0));
        } else {
            writer.writeUInt64(1, 0L);
        }
        writer.writeBytes(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
        if (element.getFileName() != null) {
            writer.writeBytes(3, ByteString.copyFromUtf8(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            writer.writeUInt64(4, (long) element.getLineNumber());
        }
        writer.writeUInt32(5, stackTraceAny ? 4 : 0);
    }

    /**
     * Counts the key id as field 1 and the UTF-8 value as field 2, the pair that writeDeviceData
     * emits inside each field 11 block.
     */
    private static int computeCustomAttributeSize(CustomAttributeKey attributeKey, String attributeValue) {
        int expectedSize = 0 + ProtoWriter.computeEnumSize(1, attributeKey.id) + ProtoWriter.computeBytesSize(2, ByteString.copyFromUtf8(attributeValue));
        return expectedSize;
    }

    /**
     * Counts two zero fields, the session ID and, when the second argument is non-null, field 4;
     * writeEvent passes the Unity version bytes as that argument.
     */
    private static int computeHeaderSize(ByteString sessionID, ByteString buildIdBytes) {
        int expectedSize = 0 + ProtoWriter.computeUInt64Size(1, 0L);
        expectedSize += ProtoWriter.computeUInt64Size(2, 0L);
        expectedSize += ProtoWriter.computeBytesSize(3, sessionID);
        return buildIdBytes != null ? expectedSize + ProtoWriter.computeBytesSize(4, buildIdBytes) : expectedSize;
    }

    /**
     * Size of the field 3 execution message: the field 1 block from computeThreadsSize with its
     * tag and length, one nested field 2 per custom attribute, the process bool only when
     * appProcessInfo is given, and the orientation.
     */
    private static int computeEventSize(ThrowableSnapshot exception,
                                        Thread crashedThread,
                                        StackTraceElement[] exceptionStack,
                                        Thread[] threadList,
                                        List<StackTraceElement[]> threadStacks,
                                        ByteString sessionID,
                                        ByteString unityVersion,
                                        Map<String, String> customAttributes,
                                        ActivityManager.RunningAppProcessInfo appProcessInfo,
                                        int orientation) {
        int threadsSize = computeThreadsSize(exception, crashedThread, exceptionStack, threadList, threadStacks, sessionID, unityVersion);
        int expectedSize = ProtoWriter.computeTagSize(1) + ProtoWriter.computeRawVarint32Size(threadsSize) + threadsSize + 0;
        if (customAttributes != null) {
            for (Map.Entry<String, String> attribute : customAttributes.entrySet()) {
                int computeKeyValueSize = computeKeyValueSize(attribute.getKey(), attribute.getValue());
                expectedSize += ProtoWriter.computeTagSize(2) + ProtoWriter.computeRawVarint32Size(computeKeyValueSize) + computeKeyValueSize;
            }
        }

        if (appProcessInfo != null) {
            expectedSize += ProtoWriter.computeBoolSize(3);
        }
        expectedSize += ProtoWriter.computeInt32Size(4, orientation);
        return expectedSize;
    }

    /**
     * Adds every nested block of the field 1 message, each as tag plus length varint plus body.
     * The blocks are the crashed thread, each other thread, the exception chain sized from depth 1
     * with limit 8, the fixed block and the header.
     */
    private static int computeThreadsSize(ThrowableSnapshot exception,
                                          Thread crashedThread,
                                          StackTraceElement[] exceptionStack,
                                          Thread[] threadList,
                                          List<StackTraceElement[]> threadStacks,
                                          ByteString sessionID,
                                          ByteString unityVersion) {
        int threadSize = computeThreadSize(crashedThread, exceptionStack, 4, true);
        int expectedSize = 0 + ProtoWriter.computeTagSize(1) + ProtoWriter.computeRawVarint32Size(threadSize) + threadSize;
        for (int i = 0; i < threadList.length; i++) {
            int computeThreadSize2 = computeThreadSize(threadList[i], threadStacks.get(i), 0, false);
            expectedSize += ProtoWriter.computeTagSize(1) + ProtoWriter.computeRawVarint32Size(computeThreadSize2) + computeThreadSize2;
        }
        int computeStackSize = computeStackSize(exception, 1, 8);
        expectedSize += ProtoWriter.computeTagSize(2) + ProtoWriter.computeRawVarint32Size(computeStackSize) + computeStackSize;
        int computeEmptySize = computeEmptySize();
        expectedSize += ProtoWriter.computeTagSize(3) + ProtoWriter.computeRawVarint32Size(computeEmptySize) + computeEmptySize;
        int computeHeaderSize = computeHeaderSize(sessionID, unityVersion);
        expectedSize += ProtoWriter.computeTagSize(3) + ProtoWriter.computeRawVarint32Size(computeHeaderSize) + computeHeaderSize;
        return expectedSize;
    }

    /**
     * A null value is sized as an empty string, matching what writeEvent writes for it.
     */
    private static int computeKeyValueSize(String key, String value) {
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, ByteString.copyFromUtf8(key));
        return expectedSize + ProtoWriter.computeBytesSize(2, value == null ? ByteString.copyFromUtf8("") : ByteString.copyFromUtf8(value));
    }

    /**
     * Mirrors the field 5 writes: the float only when batteryLevel is non-null, then velocity,
     * proximity bool, orientation, used RAM and used disk, each counted even when its value is
     * zero.
     */
    private static int computeDeviceStateSize(Float batteryLevel, int batteryVelocity, int orientation, long ramUsedBytes, long diskUsedBytes) {
        int expectedSize = 0;
        if (batteryLevel != null) {
            expectedSize = 0 + ProtoWriter.computeFloatSize();
        }
        expectedSize += ProtoWriter.computeTagSize(2) + ProtoWriter.computeRawVarint32Size(ProtoWriter.encodeInt32(batteryVelocity));
        return (((expectedSize + ProtoWriter.computeBoolSize(3)) + ProtoWriter.computeInt32Size(4, orientation)) + ProtoWriter.computeUInt64Size(5, ramUsedBytes)) + ProtoWriter.computeUInt64Size(6, diskUsedBytes);
    }

    /**
     * Recursive size of one exception snapshot: class name, optional message and each frame with
     * the flag true. Then, while exceptionCauseCount is below the limit, it adds the nested
     * cause's field 6 block; at the limit it adds a field 7 count of the causes left over.
     */
    private static int computeStackSize(ThrowableSnapshot stackSnapshot, int exceptionCauseCount, int maxExceptionCauseCount) {
        int i = 0;
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, ByteString.copyFromUtf8(stackSnapshot.className));
        if (stackSnapshot.message != null) {
            expectedSize += ProtoWriter.computeBytesSize(3, ByteString.copyFromUtf8(stackSnapshot.message));
        }

        for (StackTraceElement element : stackSnapshot.stackTrace) {
            int computeFrameSize = computeFrameSize(element, true);
            expectedSize += ProtoWriter.computeTagSize(4) + ProtoWriter.computeRawVarint32Size(computeFrameSize) + computeFrameSize;
        }

        ThrowableSnapshot snapshotImportance = stackSnapshot.cause;
        if (snapshotImportance == null) {
            return expectedSize;
        }
        if (exceptionCauseCount < maxExceptionCauseCount) {
            int computeStackSize = computeStackSize(snapshotImportance, exceptionCauseCount + 1, maxExceptionCauseCount);
            return expectedSize + ProtoWriter.computeTagSize(6) + ProtoWriter.computeRawVarint32Size(computeStackSize) + computeStackSize;
        }
        // Counts every cause beyond the limit, the same count that the loop in writeEvent writes.
        while (snapshotImportance != null) {
            snapshotImportance = snapshotImportance.cause;
            i++;
        }
        return expectedSize + ProtoWriter.computeInt32Size(7, i);
    }

    /**
     * Must stay in step with the three fixed writes that follow the exception chain in writeEvent.
     */
    private static int computeEmptySize() {
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, zeroString);
        expectedSize += ProtoWriter.computeBytesSize(2, zeroString);
        return expectedSize + ProtoWriter.computeUInt64Size(3, 0L);
    }

    /**
     * Mirrors writeFrame field by field, including the native-method rule for fields 1 and 4 and
     * the skipping of a null file name.
     */
    private static int computeFrameSize(StackTraceElement element, boolean stackTraceAny) {
        int expectedSize;
        if (element.isNativeMethod()) {
            expectedSize = 0 + ProtoWriter.computeUInt64Size(1, (long) Math.max(element.getLineNumber(), 0));
        } else {
            expectedSize = 0 + ProtoWriter.computeUInt64Size(1, 0L);
        }

        expectedSize += ProtoWriter.computeBytesSize(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
        if (element.getFileName() != null) {
            expectedSize += ProtoWriter.computeBytesSize(3, ByteString.copyFromUtf8(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            expectedSize += ProtoWriter.computeUInt64Size(4, (long) element.getLineNumber());
        }
        return expectedSize + ProtoWriter.computeInt32Size(5, stackTraceAny ? 2 : 0);
    }

    /**
     * Counts the name, the importance and every frame as a nested field 3 block; exceptionStack
     * must be the same array that writeThread later walks.
     */
    private static int computeThreadSize(Thread crashedThread, StackTraceElement[] exceptionStack, int importance, boolean stackImportance) {
        int expectedSize = 0 + ProtoWriter.computeBytesSize(1, ByteString.copyFromUtf8(crashedThread.getName()));
        int expectedSize2 = expectedSize + ProtoWriter.computeInt32Size(2, importance);
        for (StackTraceElement frame : exceptionStack) {
            int computeFrameSize = computeFrameSize(frame, stackImportance);
            expectedSize2 += ProtoWriter.computeTagSize(3) + ProtoWriter.computeRawVarint32Size(computeFrameSize) + computeFrameSize;
        }
        return expectedSize2;
    }

    /**
     * Passes null through, so callers can drop an optional field by testing the result.
     */
    private static ByteString toByteString(String data) {
        if (data == null) {
            return null;
        }
        return ByteString.copyFromUtf8(data);
    }
}
