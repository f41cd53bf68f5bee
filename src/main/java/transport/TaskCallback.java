/*
 * Bundles several unrelated callbacks in one class; each interface method switches on type and
 * casts target, value and extra. runTask persists an event and requests an upload for its context.
 * apply either runs event-store maintenance statements or turns a cursor of event rows into
 * PersistedEvent objects. onResult encodes a log event with a metric or log value and sends the
 * bytes, and onUri starts an export thread. Callers must pair each type with the argument types
 * its branch casts to.
 */
package transport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velvonor.lib.appinfo.AppInfoExporter;

import api.EventEncoding;
import cursors.CursorFunctions;
import encoding.ProtoEncoder;
import export.ExportTask;
import app.files.FileUtils;
import icons.IconExportTask;
import listeners.ResultConsumer;
import logs.LogEvent;
import messages.ProtoMessage;
import metrics.ClientKeys;
import metrics.ClientMetrics;
import metrics.LogValue;
import metrics.MetricValue;
import model.EncodedPayload;
import model.EventInternal;
import model.EventInternalImpl;
import model.TransportContext;
import storage.CursorConsumer;
import storage.EventStore;
import storage.PersistedEvent;
import sync.Guard;
import app.callbacks.DispatchCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class TaskCallback implements Guard.Task, EventStore.DatabaseFunction, ResultConsumer, AppInfoExporter.UriCallback {
    // Selects which action the callback methods perform.
    public final int type;
    /**
     * Roles depend on type and on which interface method is called; runTask, for instance, expects
     * a DefaultScheduler, a TransportContext and an EventInternal in that order.
     */
    public final Object target;
    public final Object value;
    public final Object extra;

    public TaskCallback(Object target, Object value, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public void onUri(Uri uri) {
        switch (this.type) {
            // Type 5 starts an ExportTask with the text; any other type starts an IconExportTask
            // with the drawable. Each call starts its own thread and passes it a Handler on the
            // main looper together with the listener.
            case 5: {
                AppInfoExporter exporter = (AppInfoExporter) this.target;
                String text = (String) this.value;
                FileUtils.ResultListener resultListener = (FileUtils.ResultListener) this.extra;
                Objects.requireNonNull(exporter);
                Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new ExportTask(exporter, uri, text, handler, resultListener, 1)).start();
                return;
            }
            default: {
                AppInfoExporter exporter = (AppInfoExporter) this.target;
                Drawable drawable = (Drawable) this.value;
                FileUtils.ResultListener resultListener = (FileUtils.ResultListener) this.extra;
                Objects.requireNonNull(exporter);
                Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new IconExportTask(exporter, drawable, uri, handler, resultListener, 1)).start();
                return;
            }
        }
    }

    @Override
    public Object apply(Object input) {
        switch (this.type) {
            // Order matters: the given statement runs first, then every row of the query goes to
            // CursorConsumer type 1, and only afterwards are rows with 16 or more attempts
            // deleted, so such rows that the query returns still reach the consumer.
            case 1: {
                EventStore eventStore = (EventStore) this.target;
                String statement = (String) this.value;
                String query = (String) this.extra;
                SQLiteDatabase database = (SQLiteDatabase) input;
                EventEncoding defaultEncoding = EventStore.DEFAULT_ENCODING;
                Objects.requireNonNull(eventStore);
                database.compileStatement(statement).execute();
                EventStore.withCursor(database.rawQuery(query, null), new CursorConsumer(eventStore, 1));
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            // Reached for type 2, which the three-argument constructor sets. Expected columns: 0
            // id, 1 transport name, 2 event millis, 3 uptime millis, 4 encoding name, 5 inline
            // payload, 6 code, 7 inline flag.
            default: {
                EventStore eventStore = (EventStore) this.target;
                List events = (List) this.extra;
                TransportContext transportContext = (TransportContext) this.value;
                Cursor cursor = (Cursor) input;
                EventEncoding defaultEncoding = EventStore.DEFAULT_ENCODING;
                Objects.requireNonNull(eventStore);
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventInternal.Builder builder = EventInternal.builder();
                    builder.setTransportName(cursor.getString(1));
                    builder.setEventMillis(cursor.getLong(2));
                    builder.setUptimeMillis(cursor.getLong(3));
                    // Rows flagged inline carry their bytes in column 5. For other rows the
                    // payload is loaded from the event_payloads rows with this event id, ordered
                    // by sequence_num, and combined by CursorFunctions.BYTES.
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A null encoding name falls back to EventStore.DEFAULT_ENCODING in both
                        // branches.
                        builder.setEncodedPayload(new EncodedPayload(encodingName == null ? EventStore.DEFAULT_ENCODING : new EventEncoding(encodingName), cursor.getBlob(5)));
                    } else {
                        String encodingName = cursor.getString(4);
                        EventEncoding eventEncoding = encodingName == null ? EventStore.DEFAULT_ENCODING : new EventEncoding(encodingName);
                        builder.setEncodedPayload(new EncodedPayload(eventEncoding, (byte[]) EventStore.withCursor(eventStore.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), CursorFunctions.BYTES)));
                    }
                    // The code is set only when column 6 is not null, so a missing code stays
                    // unset instead of becoming 0. The cast requires EventInternal.builder() to
                    // return an EventInternalImpl.Builder.
                    if (!cursor.isNull(6)) {
                        Integer code = cursor.getInt(6);
                        ((EventInternalImpl.Builder) builder).code = code;
                    }
                    EventInternal build = builder.build();
                    // Each row becomes a PersistedEvent with the same transport context and is
                    // appended to the caller's list in cursor order; the method itself returns
                    // null.
                    events.add(new PersistedEvent(eventId, transportContext, build));
                }
                return null;
            }
        }
    }

    @Override
    public void onResult(Object result) {
        switch (this.type) {
            // Type 3 looks up a MetricValue by metric key; any other type looks up a LogValue by
            // log key. Both encode the event with the input, call copyOnWrite before setting the
            // value on the builder's instance, serialize the message and send it through the sink
            // cast to DispatchCallback.
            case 3: {
                ProtoEncoder protoEncoder = (ProtoEncoder) this.target;
                LogEvent logEvent = (LogEvent) this.value;
                ClientKeys.MetricKey metricKey = (ClientKeys.MetricKey) this.extra;
                String input = (String) result;
                ProtoEncoder.Sink sink = protoEncoder.sink;
                HashMap hashMap = (HashMap) ProtoEncoder.METRIC_VALUES;
                MetricValue metricValue = (MetricValue) hashMap.get(metricKey);
                ProtoMessage.Builder messageBuilder = protoEncoder.encode(logEvent, input);
                messageBuilder.copyOnWrite();
                ClientMetrics.setMetricValue((ClientMetrics) messageBuilder.instance, metricValue);
                byte[] byteArray = ((ClientMetrics) messageBuilder.build()).toByteArray();
                ((DispatchCallback) sink).sendData(byteArray);
                return;
            }
            default: {
                ProtoEncoder protoEncoder = (ProtoEncoder) this.target;
                LogEvent logEvent = (LogEvent) this.value;
                ClientKeys.LogKey logKey = (ClientKeys.LogKey) this.extra;
                String input = (String) result;
                ProtoEncoder.Sink sink = protoEncoder.sink;
                HashMap hashMap = (HashMap) ProtoEncoder.LOG_VALUES;
                LogValue logValue = (LogValue) hashMap.get(logKey);
                ProtoMessage.Builder messageBuilder = protoEncoder.encode(logEvent, input);
                messageBuilder.copyOnWrite();
                ClientMetrics.setLogValue((ClientMetrics) messageBuilder.instance, logValue);
                byte[] byteArray = ((ClientMetrics) messageBuilder.build()).toByteArray();
                ((DispatchCallback) sink).sendData(byteArray);
                return;
            }
        }
    }

    @Override
    public Object runTask() {
        // Ignores type. The event is persisted through the work scheduler before the upload for
        // the same context is requested.
        DefaultScheduler defaultScheduler = (DefaultScheduler) this.target;
        TransportContext transportContext = (TransportContext) this.value;
        EventInternal eventInternal = (EventInternal) this.extra;
        defaultScheduler.workScheduler.persist(transportContext, eventInternal);
        defaultScheduler.uploader.upload(transportContext, 1);
        return null;
    }

    /**
     * Sets type 2 for apply's cursor branch. The parameter order is store, list, context, while
     * the fields keep the target, extra and value roles that branch reads.
     */
    public TaskCallback(EventStore target, List extra, TransportContext value) {
        this.type = 2;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }
}
