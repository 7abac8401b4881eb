/*
 * Pairs a SockMessage with named byte payloads, each stored as a name-to-bytes entry. The message
 * is fixed at construction, while the file list is either created empty or stored as passed in,
 * and getFiles hands back that same list. toString prints each file's name and byte length after
 * the message text.
 */
package net.calbedex.utils.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SockMessageData {

    private final SockMessage sockMessage;
    private List<Map.Entry<String, byte[]>> files;

    public SockMessageData(SockMessage sockMessage) {
        this.sockMessage = sockMessage;
        this.files = new ArrayList<>();
    }

    public SockMessageData(SockMessage sockMessage, List<Map.Entry<String, byte[]>> files) {
        this.sockMessage = sockMessage;
        this.files = files;
    }

    public SockMessage getSockMessage() {
        return sockMessage;
    }

    public void addFile(Map.Entry<String, byte[]> file) {
        // The two-argument constructor may store a null list, so one is created on first add.
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(file);
    }

    public List<Map.Entry<String, byte[]>> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(sockMessage.toString());
        // With no files the output is just the message text.
        if (files != null && files.size() > 0) {
            String fileDesc = files.stream()
                    .map(f -> String.format("file: %s, lenght: %s", f.getKey(), f.getValue().length))
                    .collect(Collectors.joining(", "));
            stringBuilder.append(" ").append(fileDesc);
        }

        return stringBuilder.toString();
    }

}
