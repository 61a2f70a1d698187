/*
 * Writes a session record into an EncoderContext, one field per named FieldKey, in a fixed order
 * from generator to generatorType. The single INSTANCE holds no state. encode casts its arguments,
 * so the value must be a SessionData and the target an EncoderContext. Any other type ends in a
 * ClassCastException before anything is added.
 */
package app.playlist;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;

import java.io.IOException;

public final class SessionEncoder implements ValueEncoder {
    public static final SessionEncoder INSTANCE = new SessionEncoder();
    /**
     * Each key is created once as a static constant, so every encode call reuses the same FieldKey
     * objects. Each key is named after the SessionData field it carries.
     */
    public static final FieldKey GENERATOR_KEY = FieldKey.named("generator");
    public static final FieldKey IDENTIFIER_KEY = FieldKey.named("identifier");
    public static final FieldKey APP_QUALITY_SESSION_ID_KEY = FieldKey.named("appQualitySessionId");
    public static final FieldKey STARTED_AT_KEY = FieldKey.named("startedAt");
    public static final FieldKey ENDED_AT_KEY = FieldKey.named("endedAt");
    public static final FieldKey CRASHED_KEY = FieldKey.named("crashed");
    public static final FieldKey APP_KEY = FieldKey.named("app");
    public static final FieldKey USER_KEY = FieldKey.named("user");
    public static final FieldKey OS_KEY = FieldKey.named("os");
    public static final FieldKey DEVICE_KEY = FieldKey.named("device");
    public static final FieldKey EVENTS_KEY = FieldKey.named("events");
    public static final FieldKey GENERATOR_TYPE_KEY = FieldKey.named("generatorType");

    @Override
    public final void encode(Object value, Object target) throws IOException {
        Session session = (Session) value;
        EncoderContext context = (EncoderContext) target;
        SessionData data = (SessionData) session;
        String generator = data.generator;
        context.addObject(GENERATOR_KEY, generator);
        // The identifier is the one field converted before it is added: its String is turned into
        // bytes using Report.CHARSET.
        byte[] bytes = data.identifier.getBytes(Report.CHARSET);
        context.addObject(IDENTIFIER_KEY, bytes);
        context.addObject(APP_QUALITY_SESSION_ID_KEY, data.appQualitySessionId);
        // startedAt, crashed and generatorType go through the typed add methods. endedAt and the
        // nested app, user, os, device and events values are passed as plain objects.
        context.addLong(STARTED_AT_KEY, data.startedAt);
        context.addObject(ENDED_AT_KEY, data.endedAt);
        context.addBoolean(CRASHED_KEY, data.crashed);
        context.addObject(APP_KEY, data.app);
        context.addObject(USER_KEY, data.user);
        context.addObject(OS_KEY, data.os);
        context.addObject(DEVICE_KEY, data.device);
        context.addObject(EVENTS_KEY, data.events);
        context.addInt(GENERATOR_TYPE_KEY, data.generatorType);
    }
}
