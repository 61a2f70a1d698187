// Library code that the minifier had inlined into com.calnotro.mhdtv.PlayerActivity (media3, OkHttp).
// Cut out word for word, in order; in PlayerActivity each block is replaced by the one public call it stands for.
// Not compiled.

class PlayerActivity {
    // ---- createDrmManager: inlined DefaultDrmSessionManager.Builder.build (PlayerActivity lines 160-173 of the first commit) ----
        HashMap<String, String> emptyHeaders = new HashMap<>();
        /**
         * The two empty containers below are passed as real objects rather than null, so b2.h_2
         * always receives a map and an array, even when neither holds anything.
         */
        int[] emptyModes = new int[0];


        t9.c_2 connectorConfig = new t9.c_2(15);

        /**
         * The arguments follow the order of the b2.h_2 constructor: o1.g_2.c, the caller's
         * callback, the empty header map, the empty mode array, a true flag and the t9.c_2 built
         * just above.
         */
        return new b2.h_2(
                o1.g_2.c,
                callback,
                emptyHeaders,
                emptyModes,
                true,
                connectorConfig
        );
    // ---- createHttpDataSourceFactory: inlined OkHttpClient.Builder (part 1; lines 189-190 stay) (PlayerActivity lines 186-188 of the first commit) ----
            bd.r_2 builder = new bd.r_2();
            /**
             * The catch path below sets the same two flags, so the fallback client keeps them.
             */
            builder.h = true;
            builder.i = true;
    // ---- createHttpDataSourceFactory: inlined OkHttpClient.Builder.sslSocketFactory/hostnameVerifier/build (part 2) (PlayerActivity lines 191-199 of the first commit) ----
            if (socketFactory.equals(builder.n)) {
                trustManager.equals(builder.o);
            }
            /**
             * The socket factory and the trust manager are stored together, and builder.t is
             * derived from that same trust manager, so all three fields describe one setup.
             */
            builder.n = socketFactory;
            builder.t = jd.n_2.a.b(trustManager);
            builder.o = trustManager;
            builder.r =  new AcceptAllHostnameVerifier();

            /**
             * The client is built only after every builder field has been written; changes to the
             * builder made after this line do not reach this client.
             */
            okHttpClient = new bd.s_2(builder);
    // ---- createHttpDataSourceFactory catch: inlined default OkHttpClient.Builder().build() (PlayerActivity lines 201-204 of the first commit) ----
            bd.r_2 builder = new bd.r_2();
            builder.h = true;
            builder.i = true;
            okHttpClient = new bd.s_2(builder);
    // ---- initializePlayer: inlined DefaultTrackSelector.Parameters.Builder (PlayerActivity lines 493-497 of the first commit) ----
            l2.i selectionBuilder = new l2.i();
            selectionBuilder.a = 1920; // Max video width
            selectionBuilder.b = 1080; // Max video height (1080p)
            selectionBuilder.d = 8000000; // Max video bitrate
            /**
             * The three limits are written into one l2.i before it is wrapped, so the wrapper is
             * created with all of them set at once.
             */
            renderersFactory.h(new l2.j_2(selectionBuilder));
    // ---- initializePlayer: inlined DefaultLoadControl.Builder.setBufferDurationsMs + build (PlayerActivity lines 505-512 of the first commit) ----
            w1.i.a(mb2_5, 0, "bufferForPlaybackMs", "0");
            w1.i.a(mb5, 0, "bufferForPlaybackAfterRebufferMs", "0");
            w1.i.a(mb15, mb2_5, "minBufferMs", "bufferForPlaybackMs");
            w1.i.a(mb15, mb5, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            w1.i.a(mb60, mb15, "maxBufferMs", "minBufferMs");
            /**
             * The durations are passed in the same order the checks above used: min, max, playback
             * and then after-rebuffer.
             */
            w1.i loadControl = new w1.i(
                        new m2.d_2(), mb15, mb60, mb2_5, mb5,true
                );
    // ---- initializePlayer: inlined DefaultRenderersFactory + ExoPlayer.Builder setters and build (PlayerActivity lines 536-548 of the first commit) ----
            w1.j_2 decoderProvider = new w1.j_2(this);
            decoderProvider.c = mode;

            w1.m_2 playerBuilder = new w1.m_2(this);
            /**
             * Every write to the player builder is preceded by the same call on !playerBuilder.v.
             * The flag v becomes true only after the last write, right before the player is built
             * from the builder.
             */
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.c = new c.x_2(22, decoderProvider);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.e = new c.x_2(21, renderersFactory);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.f = new c.x_2(20, loadControl);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.v = true;
            this.player = new w1.y_2(playerBuilder);
    // ---- loadUrl (DASH + ClearKey): inlined MediaItem.Builder / DrmConfiguration.Builder (PlayerActivity lines 651-657 of the first commit) ----
                    o1.t_2 mediaItemBuilder = new o1.t_2();
                    mediaItemBuilder.a = finalMpdUri;
                    mediaItemBuilder.b = "application/dash+xml";
                    kb.d_2 drmBuilder = new kb.d_2(o1.g_2.c);
                    drmBuilder.v = Uri.parse("https://clearkey/");
                    mediaItemBuilder.b(new o1.w_2(drmBuilder));
                    o1.b0_2 mediaItem = mediaItemBuilder.a();
    // ---- loadUrl (DASH without DRM): inlined MediaItem.Builder().build() (PlayerActivity lines 670-681 of the first commit) ----
                o1.c1_2 clippingBuilder = new o1.c1_2();
                /**
                 * The media item is assembled field by field: an empty id, no stream keys, the
                 * shared d9.s0_2.w, and default clipping and live settings.
                 */
                kb.d_2 drmBuilder = new kb.d_2(1);
                List streamKeys = Collections.EMPTY_LIST;
                d9.s0_2 subtitleConfigs = d9.s0_2.w;
                a2.t_2 liveBuilder = new a2.t_2();
                o1.z_2 requestMetadata = o1.z_2.a;
                /**
                 * This check passes when drmBuilder.v is null, or when drmBuilder.u is set.
                 */
                r1.a_2.j(drmBuilder.v == null || drmBuilder.u != null);
                /**
                 * When finalMpdUri is null, the item gets no local configuration. A DRM config is
                 * attached only when drmBuilder.u is set.
                 */
                o1.y_2 localConfig = finalMpdUri != null
                        ? new o1.y_2(finalMpdUri, "application/dash+xml", drmBuilder.u != null ? new o1.w_2(drmBuilder) : null,
                        streamKeys, subtitleConfigs, -9223372036854775807L) : null;
                mediaSource = dashFactory.a(new o1.b0_2("", new o1.v_2(clippingBuilder), localConfig,
                        new o1.x_2(liveBuilder), o1.e0_2.B, requestMetadata));
    // ---- loadUrl: inlined ExoPlayerImpl.setMediaSources(list, true) (PlayerActivity lines 701-761 of the first commit) ----
        w1.y_2 exoPlayer = player;
        /**
         * exoPlayer.Q() is called before each group of reads from the player, so the same call
         * appears three times in a row here.
         */
        exoPlayer.Q();
        List sources = Collections.singletonList(mediaSource);
        exoPlayer.Q();
        exoPlayer.Q();
        exoPlayer.l(exoPlayer.i0);
        exoPlayer.h();
        /**
         * H is incremented once for this whole replacement, before any holder is touched.
         */
        exoPlayer.H++;
        ArrayList holders = exoPlayer.p;
        if (!holders.isEmpty()) {
            int size = holders.size();
            // Holders are removed from the end so that every index i still points at an element
            // while the loop runs.
            for (int i = size - 1; i >= 0; i--) {
                holders.remove(i);
            }
            i2.q0_2 shuffleOrder = exoPlayer.O;
            int[] oldIndices = shuffleOrder.b;
            int[] newIndices = new int[oldIndices.length - size];
            int removed = 0;
            // This loop drops the removed indices and shifts the rest down by size. Example with
            // oldIndices {1,4,0,3} and size 2: entries 1 and 0 are dropped, 4 becomes 2 and 3
            // becomes 1, which gives {2,1} in a new array of length 4-2.
            for (int i = 0; i < oldIndices.length; i++) {
                int index = oldIndices[i];
                if (index >= 0 && index < size) {
                    removed++;
                } else {
                    int target = i - removed;
                    if (index >= 0) {
                        index -= size;
                    }
                    newIndices[target] = index;
                }
            }
            // The new order is seeded from a nextLong() taken from the old order's a, not from a
            // fresh seed.
            exoPlayer.O = new i2.q0_2(newIndices, new Random(shuffleOrder.a.nextLong()));
        }
        ArrayList holderList = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            w1.u0_2 holder = new w1.u0_2((i2.a_2) sources.get(i), exoPlayer.q);
            holderList.add(holder);
            // Each holder's b and a are inserted at index i. The old holders were all removed
            // above, so insertion at i appends the sources in list order.
            holders.add(i, new w1.x_2(holder.b, holder.a));
        }
        /**
         * After the new holders are inserted, the shuffle order is extended by their count. The
         * timeline is built from both, so it sees the new list.
         */
        exoPlayer.O = exoPlayer.O.a(holderList.size());
        w1.y0_2 timeline = new w1.y0_2(holders, exoPlayer.O);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new o1.r_2();
        }
        int startIndex = timeline.a(exoPlayer.G);
        w1.v0_2 maskedInfo = exoPlayer.v(exoPlayer.i0, timeline, exoPlayer.w(timeline, startIndex, -9223372036854775807L));
        int playbackState = maskedInfo.e;
        /**
         * Example: one source, startIndex 0 and windowCount 1, with a masked state other than 1.
         * The timeline is not empty and 0 < 1, so the state becomes 2. An empty timeline or an
         * index past the windows gives 4. A state of 1, or startIndex -1, is left as it is.
         */
        if (startIndex != -1 && playbackState != 1) {
            if (!timeline.p() && startIndex < windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }
        w1.v0_2 newInfo = w1.y_2.u(maskedInfo, playbackState);
        w1.e0_2 internalPlayer = exoPlayer.l;
        long startPositionMs = r1.y_2.K(-9223372036854775807L);
        i2.q0_2 currentShuffleOrder = exoPlayer.O;
        internalPlayer.z.a(17, new w1.b0_2(holderList, currentShuffleOrder, startIndex, startPositionMs)).b();
        /**
         * The third argument is true only when newInfo.b.a differs from the current i0.b.a and the
         * current i0.a is not empty.
         */
        exoPlayer.O(newInfo, 0, !exoPlayer.i0.b.a.equals(newInfo.b.a) && !exoPlayer.i0.a.p(), 4, exoPlayer.i(newInfo), -1, false);
    // ---- buildMediaSource: inlined DefaultHttpDataSource.Factory / DefaultDataSource.Factory (PlayerActivity lines 799-804 of the first commit) ----
        i4.k_2 f = new i4.k_2(2);
        f.w = userAgent;
        f.u = true;

        /**
         * Headers are handed to f.v only when there are any, so an empty map leaves f.v untouched.
         */
        if (!headers.isEmpty()) ((r6.g_2) f.v).r(headers);
        r6.g_2 factory = new r6.g_2(this, f);
    // ---- buildMediaSource: inlined MediaItem.Builder field writes (PlayerActivity lines 812-814 of the first commit) ----
        o1.t_2 mediaItemBuilder = new o1.t_2();
        mediaItemBuilder.a = finalUri;
        /**
         * The explicit MIME type is stored beside the Uri, so the item does not depend on the
         * Uri's form to pick a format.
         */
        mediaItemBuilder.b = mimeType;
    // ---- buildMediaSource: inlined DrmConfiguration.Builder field writes (PlayerActivity lines 825-827 of the first commit) ----
                kb.d_2 drmBuilder = new kb.d_2(o1.g_2.c);
                drmBuilder.w = d9.x0_2.a(headers);
                /**
                 * The DRM config is attached to the same mediaItemBuilder that already holds the
                 * Uri and the MIME type.
                 */
                mediaItemBuilder.b(new o1.w_2(drmBuilder));
    // ---- buildProgressiveSource: inlined ProgressiveMediaSource.Factory.createMediaSource with MediaItem.fromUri (PlayerActivity lines 871-905 of the first commit) ----
        // 3. Extractors
        q2.l_2 forceAvcExtractor = new q2.l_2();
        /**
         * The extractor is created once and wrapped here, so the media source receives it through
         * extractorsFactoryProvider.
         */
        c.x_2 extractorsFactoryProvider=
                new c.x_2(5, forceAvcExtractor);
        Object drmLock = new Object();
        t9.c_2 loadErrorPolicy = new t9.c_2(15);

        // 4. Build Media Item
        o1.c1_2 clippingBuilder = new o1.c1_2();
        kb.d_2 drmBuilder = new kb.d_2(1);
        List streamKeys = Collections.EMPTY_LIST;
        d9.s0_2 subtitleConfigs = d9.s0_2.w;
        a2.t_2 liveBuilder = new a2.t_2();
        o1.z_2 requestMetadata = o1.z_2.a;
        r1.a_2.j(drmBuilder.v == null || drmBuilder.u != null);
        /**
         * The MIME type here is null, unlike the DASH items. When cleanVideoUri is null, the item
         * gets no local configuration.
         */
        o1.y_2 localConfig = cleanVideoUri != null
                ? new o1.y_2(cleanVideoUri, null, drmBuilder.u != null ? new o1.w_2(drmBuilder) : null,
                streamKeys, subtitleConfigs, -9223372036854775807L) : null;
        o1.b0_2 mediaItem = new o1.b0_2("", new o1.v_2(clippingBuilder), localConfig,
                new o1.x_2(liveBuilder), o1.e0_2.B, requestMetadata);

        // 5. DRM session manager (none unless the item has a DRM config)
        b2.r_2 drmSessionManager = null;
        o1.w_2 drmConfig = mediaItem.b.c;
        /**
         * When no DRM config is present, the shared b2.r_2.a is used instead of creating a session
         * manager.
         */
        if (drmConfig == null) {
            drmSessionManager = b2.r_2.a;
        } else {
            synchronized (drmLock) {
                if (!drmConfig.equals(null)) {
                    drmSessionManager = a2.u_2.m(drmConfig);
                }
            }
        }

        /**
         * The source combines the item, insecureFactory, the extractor provider, the DRM session
         * manager from above and the t9.c_2 policy.
         */
        return new i2.h0_2(mediaItem, insecureFactory, extractorsFactoryProvider, drmSessionManager, loadErrorPolicy);
    // ---- releasePlayer: inlined ExoPlayerImpl.release() (part 1; the line "if (exoPlayer != null) {" stays) (PlayerActivity lines 942-942 of the first commit) ----
        w1.y_2 exoPlayer = player;
    // ---- releasePlayer: inlined ExoPlayerImpl.release() (part 2) (PlayerActivity lines 944-1007 of the first commit) ----
            StringBuilder releaseLog = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [AndroidXMedia3/1.8.0] [")
                    .append(r1.y_2.a_3).append("] [");
            /**
             * registeredModules is read under the o1.c0_2 class monitor and appended to the log
             * line only after the lock is released.
             */
            String registeredModules;
            synchronized (o1.c0_2.class) {
                registeredModules = o1.c0_2.b;
            }
            r1.a_2.t("ExoPlayerImpl", releaseLog.append(registeredModules).append("]").toString());
            exoPlayer.Q();
            exoPlayer.A.h();
            exoPlayer.B.a(false);
            exoPlayer.C.a(false);

            // Internal playback thread ko release karein
            w1.e0_2 internalPlayer = exoPlayer.l;
            boolean released;
            /**
             * The release message is sent only once. Z is set before the message goes out, so a
             * second call, or a call after the thread has stopped, takes the else branch and
             * counts as released.
             */
            if (!internalPlayer.Z && internalPlayer.B.getThread().isAlive()) {
                internalPlayer.Z = true;
                r1.e_2 condition = new r1.e_2(internalPlayer.H);
                internalPlayer.z.a(7, condition).b();
                released = condition.b(internalPlayer.M);
            } else {
                released = true;
            }
            if (!released) {
                exoPlayer.m.e(10, new q1.c_2(23));
            }
            exoPlayer.m.d();
            /**
             * Passing null removes every pending callback and message on exoPlayer.j.a, not just
             * one of them.
             */
            exoPlayer.j.a.removeCallbacksAndMessages(null);

            // Bandwidth meter se analytics listener hatayein
            m2.f bandwidthMeter = exoPlayer.t;
            x1.e_2 analytics = exoPlayer.r;
            CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) bandwidthMeter.c.s;
            /**
             * The list is a CopyOnWriteArrayList, so its iterator walks a snapshot. Removing
             * entries inside the loop is therefore allowed and does not skip anything. Every entry
             * whose b is the analytics collector is flagged through c and removed.
             */
            for (m2.c_2 entry : (CopyOnWriteArrayList<m2.c_2>) meterListeners) {
                if (entry.b == analytics) {
                    entry.c = true;
                    meterListeners.remove(entry);
                }
            }

            // Playback info ko idle state par reset karein
            w1.v0_2 playbackInfo = exoPlayer.i0;
            /**
             * When playbackInfo.p is true, it is first replaced by playbackInfo.a(), and the idle
             * state is then applied to that replacement.
             */
            if (playbackInfo.p) {
                exoPlayer.i0 = playbackInfo.a();
            }
            w1.v0_2 idleInfo = w1.y_2.u(exoPlayer.i0, 1);
            exoPlayer.i0 = idleInfo;
            /**
             * Each step reads the exoPlayer.i0 that the step before it wrote, so these assignments
             * must stay in this order.
             */
            w1.v0_2 resetInfo = idleInfo.c(idleInfo.b);
            exoPlayer.i0 = resetInfo;
            resetInfo.q = resetInfo.s;
            exoPlayer.i0.r = 0L;

            x1.e_2 analyticsCollector = exoPlayer.r;
            r1.v_2 analyticsHandler = analyticsCollector.z;
            r1.a_2.k(analyticsHandler);
            analyticsHandler.c(new w1.r_2(2, analyticsCollector));
            exoPlayer.A();
            Surface surface = exoPlayer.T;
            /**
             * The surface is released and its field cleared, so a later release finds null and
             * does not release it again.
             */
            if (surface != null) {
                surface.release();
                exoPlayer.T = null;
            }
            exoPlayer.c0 = q1.d_2.c;
    // ---- findTrackGroupIndex: inlined getRendererCount()/getRendererType(i) over the private renderer array (PlayerActivity lines 1177-1182 of the first commit) ----
            for (int i = 0; ; i++) {
                player.Q();
                if (i >= player.g.length) return 0;
                player.Q();
                if (player.g[i].t == type) return i;
            }
}
