package ixrano.platform6.modules.system.sysfileupload.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's attachment service: keeps in memory the attachment names per business record
 * (uploading is the platform's own upload control's work, which this module never calls).
 */
@Service
public class SwfUploadService {

    private final Map<String, List<String>> attachmentsByFormId = new ConcurrentHashMap<>();

    /** deletes the attachments of the business record; nothing happens when it holds none */
    public void deleteAttachByFormId(String formId) {
        if (formId != null) {
            attachmentsByFormId.remove(formId);
        }
    }
}
