# Stand-in for the game's server (not the real one): answers the app's JSON actions from memory,
# on 127.0.0.1 port 80 (http) and 443 (https, the self-signed certificate beside this file).
import json
import os
import secrets
import ssl
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TUTAJ = os.path.dirname(os.path.abspath(__file__))
SLOWNIK = '/usr/share/dict/polish'

blokada = threading.Lock()
uzytkownicy = {}  # e-mail -> id
emaile = {}       # id -> e-mail
sesje = {}        # sid -> id
gry = {}          # gameId -> gra
slowa = set()


def uzytkownik(email):
    if email not in uzytkownicy:
        uzytkownicy[email] = len(uzytkownicy) + 1
        emaile[uzytkownicy[email]] = email
    return uzytkownicy[email]


def gra_gracza(z, gracz):
    gra = gry[int(z['gameId'])]
    if gracz not in gra['gracze']:
        raise KeyError('not your game')
    return gra


def login(z, gracz):
    sid = secrets.token_hex(16)
    sesje[sid] = uzytkownik(z['email'])
    return {'userId': sesje[sid], 'sid': sid}


def getGames(z, gracz):
    lista = []
    for gameId, gra in gry.items():
        if gra['tura'] == gracz:
            przeciwnik = gra['gracze'][0] + gra['gracze'][1] - gracz
            g = {'gameId': gameId, 'oponentId': przeciwnik, 'oponentEmail': emaile[przeciwnik],
                 'board': gra['board'], 'usedWords': gra['usedWords']}
            if gracz in gra['wynik']:
                g['victory'] = gra['wynik'][gracz]
            lista.append(g)
    return {'games': lista}


def newGame(z, gracz):
    gameId = max(gry, default=0) + 1
    gry[gameId] = {'gracze': (gracz, uzytkownik(z['oponentEmail'])), 'tura': gracz,
                   'board': '', 'usedWords': '', 'wynik': {}}
    return {'gameId': gameId}


def makeMove(z, gracz):
    return {'valid': z['word'].lower() in slowa}


def saveState(z, gracz):
    gra = gra_gracza(z, gracz)
    przeciwnik = gra['gracze'][0] + gra['gracze'][1] - gracz
    gra['board'] = z['board']
    gra['usedWords'] = z['usedWords']
    gra['tura'] = przeciwnik
    if 'result' in z:
        gra['wynik'] = {gracz: str(z['result'] == 'won').lower(),
                        przeciwnik: str(z['result'] == 'lost').lower()}
    return {}


def deleteGame(z, gracz):
    gra_gracza(z, gracz)
    del gry[int(z['gameId'])]
    return {}


AKCJE = {f.__name__: f for f in (login, getGames, newGame, makeMove, saveState, deleteGame)}


class Obsluga(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            z = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
            with blokada:
                akcja = AKCJE.get(z.get('action'))
                if akcja is None:
                    odp = {'error': 'unknown action'}
                elif akcja is not login and z.get('sid') not in sesje:
                    odp = {'error': 'unknown sid'}
                else:
                    odp = akcja(z, sesje.get(z.get('sid')))
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            odp = {'error': repr(e)}
        dane = json.dumps(odp, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(dane)))
        self.end_headers()
        self.wfile.write(dane)


def main():
    # The ports are bound first, so requests sent while the word list loads wait instead of failing.
    http = ThreadingHTTPServer(('127.0.0.1', 80), Obsluga)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Obsluga)
    kontekst = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    kontekst.load_cert_chain(os.path.join(TUTAJ, 'cert.pem'), os.path.join(TUTAJ, 'key.pem'))
    https.socket = kontekst.wrap_socket(https.socket, server_side=True)
    with open(SLOWNIK, encoding='utf-8') as f:
        slowa.update(linia.strip().lower() for linia in f)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    https.serve_forever()


if __name__ == '__main__':
    main()
