/*
 * Stand-in for an Evernote note store (not reachable here): Thrift binary over HTTP at
 * /shard/s1/notestore of the services server, answering the calls the app makes. Notebooks are
 * the folders of the stand-in folder's "evernote" subfolder, notes the files in them; a note's
 * guid is "<notebook>/<title>". evernote-api has no server side, so replies are written by hand.
 */
package standin;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EvernoteStandIn {

    public static void register(HttpServer server) {
        final File folder = Root.of("evernote");
        server.createContext("/shard/s1/notestore", Http.of(exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TBinaryProtocol in = new TBinaryProtocol(stream(new ByteArrayInputStream(Http.body(exchange)), out));
            TMessage call = in.readMessageBegin();
            Object arg = null;
            in.readStructBegin();
            // Field 1, the authentication token that each NoteStore call takes, is skipped, so any
            // token is accepted; findNotes' offset and maxNotes are skipped as well, and every
            // note in the notebook comes back.
            for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
                if (field.id == 2 && field.type == TType.STRING) {
                    arg = in.readString();
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    Object struct = call.name.equals("findNotes") ? new NoteFilter() : call.name.equals("createNote") ? new Note() : new Notebook();
                    struct.getClass().getMethod("read", com.evernote.thrift.protocol.TProtocol.class).invoke(struct, in);
                    arg = struct;
                } else {
                    TProtocolUtil.skip(in, field.type);
                }
                in.readFieldEnd();
            }
            in.readStructEnd();
            in.readMessageEnd();

            TBinaryProtocol reply = in;
            reply.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
            reply.writeStructBegin(new TStruct(call.name + "_result"));
            if (call.name.equals("listNotebooks")) {
                File[] books = folder.listFiles();
                reply.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                reply.writeListBegin(new TList(TType.STRUCT, books.length));
                for (File book : books) {
                    notebook(book.getName()).write(reply);
                }
                reply.writeListEnd();
            } else if (call.name.equals("findNotes")) {
                String book = ((NoteFilter) arg).getNotebookGuid();
                List<Note> notes = new ArrayList<>();
                for (File file : Root.resolve(folder, book).listFiles()) {
                    notes.add(note(book, file.getName()));
                }
                NoteList list = new NoteList();
                list.setStartIndex(0);
                list.setTotalNotes(notes.size());
                list.setNotes(notes);
                reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                list.write(reply);
            } else if (call.name.equals("createNotebook")) {
                String name = ((Notebook) arg).getName();
                if (!new File(folder, name).mkdir()) {
                    throw new Exception("Can't create " + name);
                }
                reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                notebook(name).write(reply);
            } else if (call.name.equals("createNote")) {
                Note note = (Note) arg;
                // Evernote allows notes with the same title and gives each its own guid; here a
                // second note with that title overwrites the first.
                Files.write(new File(Root.resolve(folder, note.getNotebookGuid()), note.getTitle()).toPath(), note.getContent().getBytes("UTF-8"));
                reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                note(note.getNotebookGuid(), note.getTitle()).write(reply);
            } else if (call.name.equals("deleteNote")) {
                File note = Root.resolve(folder, (String) arg);
                // Failures are thrown as Java exceptions, not written as EDAM exception fields of
                // the result struct as the service does.
                if (!note.isFile() || !note.delete()) {
                    throw new Exception("No note " + arg);
                }
                reply.writeFieldBegin(new TField("success", TType.I32, (short) 0));
                reply.writeI32(1);
            } else if (call.name.equals("shareNote")) {
                if (!Root.resolve(folder, (String) arg).isFile()) {
                    throw new Exception("No note " + arg);
                }
                reply.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
                reply.writeString(Integer.toHexString(((String) arg).hashCode()));
            } else {
                throw new Exception("Not a call of the stand-in: " + call.name);
            }
            reply.writeFieldEnd();
            reply.writeFieldStop();
            reply.writeStructEnd();
            reply.writeMessageEnd();
            Http.reply(exchange, 200, "application/x-thrift", out.toByteArray());
        }));
    }

    private static Notebook notebook(String name) {
        Notebook notebook = new Notebook();
        notebook.setGuid(name);
        notebook.setName(name);
        return notebook;
    }

    private static Note note(String book, String title) {
        Note note = new Note();
        note.setGuid(book + "/" + title);
        note.setTitle(title);
        note.setNotebookGuid(book);
        return note;
    }

    private static TTransport stream(final InputStream in, final ByteArrayOutputStream out) {
        return new TTransport() {
            public boolean isOpen() {
                return true;
            }

            public void open() {
            }

            public void close() {
            }

            public int read(byte[] buffer, int offset, int length) throws TTransportException {
                try {
                    int n = in.read(buffer, offset, length);
                    if (n < 0) {
                        throw new TTransportException(TTransportException.END_OF_FILE);
                    }
                    return n;
                } catch (IOException e) {
                    throw new TTransportException(e);
                }
            }

            public void write(byte[] buffer, int offset, int length) {
                out.write(buffer, offset, length);
            }
        };
    }
}
