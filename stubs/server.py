#!/usr/bin/env python3
"""Stand-in for the Travelogue app's server, for trying the app on this machine.

It answers the app's calls (form-encoded POSTs) from the packages and feedback in data.json beside
it, filters them by status, pages them by limitStartval/limitEndval, and moves a package's status in
memory on /changePackagesStatus. The user fields the app sends are ignored.

    python3 stubs/server.py 8080
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
PACKAGES = DATA["packages"]

LIST_FIELDS = ["packageId", "packageTitle", "packageAmount", "packageStartDate", "packageCloseDate"]
DETAIL_FIELDS = LIST_FIELDS + [
    "advanceToDriver", "packageTravelAgentName", "packageBookingId", "pickupPlace", "dropPlace",
    "guestName", "guestPhone", "noOfDays", "specialRequirements", "noOfPax", "package_Itinery",
    "packageStatus", "vehicleType", "arrivalDateTime", "cancelFlag"]
HISTORY_FIELDS = LIST_FIELDS + [
    "packageBookingId", "paidAmount", "advanceAmount", "balnceAmount", "paidDate",
    "travelCommission", "penaltyAmount"]


def page(rows, form):
    start = int(form.get("limitStartval", "0") or 0)
    end = int(form.get("limitEndval", str(len(rows))) or len(rows))
    return rows[start:end]


def pick(package, fields):
    return {name: package.get(name) for name in fields}


def details(package):
    row = pick(package, DETAIL_FIELDS)
    status = int(package["packageStatus"])
    # The driver may act on a package from accepted (2) until picked up (4); drop follows pick up.
    row["activeFlag"] = "1" if 2 <= status <= 4 else "0"
    row["dropFlag"] = "1" if status == 4 else "0"
    row["copyToClipboard"] = "Booking ID: %s\nGuest: %s %s\nPick up: %s, %s\nDrop: %s" % (
        package["packageBookingId"], package["guestName"], package["guestPhone"],
        package["pickupPlace"], package["arrivalDateTime"], package["dropPlace"])
    return row


def requested(form):
    rows = page([p for p in PACKAGES if p["packageStatus"] == "0"], form)
    return 200, {"action_flag": DATA["actionFlag"], "response": 200 if rows else 404,
                 "packageList": [pick(p, LIST_FIELDS) for p in rows]}


def packages(form):
    named = form.get("packageId", "") not in ("", "0")
    if named:
        rows = [p for p in PACKAGES if p["packageId"] == form["packageId"]]
    else:
        rows = page([p for p in PACKAGES if p["packageStatus"] in ("2", "3", "4")], form)
    return 200, {"packageList": [details(p) for p in rows]}


def change_status(form):
    for p in PACKAGES:
        if p["packageId"] == form.get("packageId") and p["packageStatus"] == form.get("packageCurrentStatus") \
                and form.get("packageChangeStatus", "").isdigit():
            p["packageStatus"] = form["packageChangeStatus"]
            if p["packageStatus"] == "5":
                p["paymentStatus"] = "1"
                for km in ("startKM", "endKM", "totalKM"):
                    p[km] = form.get(km)
            return 200, {"response": 200}
    return 409, {"response": 409}


def history(form):
    rows = page([p for p in PACKAGES if p["packageStatus"] == "5"
                 and p.get("paymentStatus") == form.get("paymentStatus")], form)
    return (200 if rows else 404), {"packageList": [pick(p, HISTORY_FIELDS) for p in rows]}


def feedback(form):
    rows = page(DATA["feedback"], form)
    return (200 if rows else 404), {"userFeedback": rows}


CALLS = {"/getRequestedPackages": requested, "/getPackages": packages,
         "/changePackagesStatus": change_status, "/getPackageHistory": history,
         "/getDriverFeedback": feedback}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k.strip(): v[0] for k, v in
                parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        call = CALLS.get(self.path)
        code, body = call(form) if call else (404, {"response": 404})
        data = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("Travelogue server stand-in on http://localhost:%d" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
