/*
 * Receives callbacks from the n base class for an owning a instance. Raw packets are parsed into a
 * message chosen by the header's type code, decoded according to the encryption type the message
 * reports, and passed to the owner's d handler. The owner's e flag is set true by the no-argument
 * a() and by f messages, and set false by a(Exception). Every handler call is skipped while
 * owner.d is null, but the flag updates still happen.
 */
package com.alibaba.cpush.client.a;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.f;
import com.alibaba.cpush.codec.h;
import com.alibaba.cpush.codec.i;
import com.alibaba.cpush.codec.j;
import com.alibaba.cpush.codec.k;
import com.alibaba.cpush.codec.l;
import com.alibaba.cpush.codec.m;
import com.alibaba.cpush.codec.o;
import com.alibaba.cpush.codec.p;
import com.alibaba.cpush.codec.q;
import com.alibaba.cpush.codec.r;
import com.alibaba.cpush.codec.s;
import com.alibaba.cpush.codec.t;
import com.alibaba.cpush.codec.u;
import com.alibaba.cpush.codec.v;
import com.alibaba.cpush.codec.w;

import java.io.EOFException;

import naga.n;

final class ClientCallback extends n {
    /**
     * The a instance whose e flag, d handler and f value all callbacks read or update; fixed at
     * construction.
     */
    final a owner;

    ClientCallback(a client) {
        this.owner = client;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void a() {
        // The flag is set before the null check, so it changes even with no handler attached.
        owner.e.set(true);
        if (owner.d != null) {
            owner.d.b();
        }
    }

    @Override
    public final void a(byte[] data) {
        // Header and body are read from this one stream in turn: the k constructor reads first,
        // and the body decode continues where it stopped.
        com.alibaba.cpush.codec.support.a in = new com.alibaba.cpush.codec.support.a(data);

        try {
            k header = new k(in);
            com.alibaba.cpush.codec.n aMsg = null;
            // Picks the message class from the header's type code; each message keeps the header.
            // A code with no case, such as 0, leaves aMsg null.
            switch (header.a) {
                case 1:
                    aMsg = new com.alibaba.cpush.codec.e(header);
                    break;
                case 2:
                    aMsg = new f(header);
                    break;

                case 4:
                    aMsg = new r(header);
                    break;
                case 5:
                    aMsg = new o(header);
                    break;
                case 7:
                    aMsg = new j(header);
                    break;

                case 10:
                    aMsg = new h(header);
                    break;
                case 3:
                    aMsg = new q(header);
                    break;
                case 12:
                    aMsg = new s(header);
                    break;
                case 13:
                    aMsg = new t(header);
                    break;
                case 15:
                    aMsg = new m(header);
                    break;
                case 14:
                    aMsg = new l(header);
                    break;
                case 16:
                    aMsg = new w(header);
                    break;
                case 17:
                    aMsg = new u(header);
                    break;
                case 11:
                    aMsg = new i(header);
                    break;
                case 18:
                    aMsg = new v(header);
                    break;
                case 8:
                    aMsg = new com.alibaba.cpush.codec.b(header);
                    break;
                case 9:
                    aMsg = new com.alibaba.cpush.codec.c(header);
                    break;
                case 6:
                    aMsg = new p(header);
                    break;
                default:
                    break;
            }
            // Unknown codes take the same InvalidDataPacket path as decode failures and end up in
            // d.a(ex) below.
            if (aMsg == null)
                throw new InvalidDataPacket("unknown_messageType");
            // The message decides how its body is read: asymmetrical bodies are decoded from
            // header and stream, symmetrical ones also use owner.f, and any other value reads the
            // stream directly.
            EncryptType encrypt = aMsg.b();
            if (encrypt == EncryptType.asymmetrical)
                aMsg.a(com.alibaba.cpush.codec.a.a.a(header, in));
            else if (encrypt == EncryptType.symmetrical)
                aMsg.a(com.alibaba.cpush.codec.a.a.a(header, in, owner.f));
            else
                aMsg.a(in);

            // Only the classes tested here are forwarded; a decoded message of another class, such
            // as r, reaches no handler.
            if (owner.d != null) {
                if (aMsg instanceof f) {
                    // For f messages the flag is set before d.a runs.
                    owner.e.set(true);
                    owner.d.a((f) aMsg);
                } else if (aMsg instanceof t) {
                    owner.d.a((t) aMsg);
                } else if (aMsg instanceof com.alibaba.cpush.codec.c) {
                    owner.d.a((com.alibaba.cpush.codec.c) aMsg);
                } else if (aMsg instanceof i) {
                    owner.d.a((i) aMsg);
                } else if (aMsg instanceof p) {
                    owner.d.a((p) aMsg);
                } else if (aMsg instanceof w) {
                    owner.d.a((w) aMsg);
                } else if (aMsg instanceof q) {
                    owner.d.a((q) aMsg);
                } else if (aMsg instanceof v) {
                    owner.d.a((v) aMsg);
                } else if (aMsg instanceof m) {
                    owner.d.a((m) aMsg);
                }
            }
        } catch (InvalidDataPacket ex) {
            // Only InvalidDataPacket is caught; any other exception thrown while decoding leaves
            // this method.
            if (owner.d != null) {
                owner.d.a(ex);
            }
        }
    }

    @Override
    public final void a(Exception ex) {
        // Cleared before any dispatch, and also when no handler is attached.
        owner.e.set(false);
        if (owner.d != null) {
            // End of stream goes to d.c() rather than d.a(ex), so the handler sees it apart from
            // other failures.
            if (ex instanceof EOFException) {
                owner.d.c();
            } else {
                owner.d.a(ex);
            }
        }
    }
}
